/*
 * Tests purchase signature checks against a fresh RSA key pair, and the base64 decoder those
 * checks rely on.
 */
package com.zennovan.base.iab.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IabSecurityHelperTest {

	@Test
	public void purchaseIsVerifiedOnlyWithTheMatchingSignature() throws Exception {
		// The public key is passed as base64 of its X.509 encoding, and the data is signed with
		// SHA1withRSA, the form verifyPurchase accepts here.
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(2048);
		KeyPair keys = generator.generateKeyPair();
		String publicKey = java.util.Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
		String data = "{\"orderId\":\"1\",\"productId\":\"pro\"}";
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(data.getBytes(StandardCharsets.UTF_8));
		String signature = java.util.Base64.getEncoder().encodeToString(signer.sign());

		assertTrue(IabSecurityHelper.verifyPurchase(publicKey, data, signature));
		// Changed data, a changed signature of the same length, text that is not base64, an empty
		// signature and null data each give false rather than throwing.
		assertFalse(IabSecurityHelper.verifyPurchase(publicKey, data.replace("pro", "free"), signature));
		assertFalse(IabSecurityHelper.verifyPurchase(publicKey, data, signature.substring(4) + "AAAA"));
		assertFalse(IabSecurityHelper.verifyPurchase(publicKey, data, "%%%"));
		assertFalse(IabSecurityHelper.verifyPurchase(publicKey, data, ""));
		assertFalse(IabSecurityHelper.verifyPurchase(publicKey, null, signature));
	}

	@Test(expected = IllegalArgumentException.class)
	public void malformedKeyIsRefused() {
		// A key that does not parse, unlike a bad signature, is expected to throw
		// IllegalArgumentException.
		IabSecurityHelper.verifyPurchase("bm90IGEga2V5", "data", "c2ln");
	}

	@Test
	public void base64DecodesStandardTextAndRefusesOther() throws Exception {
		// The '/' in the input belongs to the standard alphabet; a space and '*' fall outside it
		// and raise Base64DecoderException.
		assertArrayEquals("radar?>".getBytes(StandardCharsets.UTF_8), Base64.decode("cmFkYXI/Pg=="));
		try {
			Base64.decode("cmFk YX*");
			throw new AssertionError("no Base64DecoderException");
		} catch (Base64DecoderException e) {
			// Expected.
		}
	}
}
