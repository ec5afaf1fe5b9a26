package com.zennovan.base.iab.security;

import android.text.TextUtils;
import android.util.Log;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

/**
 * Security-related methods for verifying the signatures of in-app purchase data
 * on the device.
 */
public class IabSecurityHelper {
    private static final String TAG = "IABManager/IABSecurityHelper";


    private static final String KEY_FACTORY_ALGORITHM = "RSA";
    /**
     * Must match the algorithm the purchase data was signed with; otherwise every verification
     * fails.
     */
    private static final String SIGNATURE_ALGORITHM = "SHA1withRSA";

    /**
     * Verifies that the data was signed with the given signature.
     *
     * @param base64PublicKey the base64-encoded public key to use for verifying.
     * @param signedData      the signed JSON string (signed, not encrypted)
     * @param signature       the signature for the data, signed with the private key
     * @return true if the data is present and the signature matches it
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData,
                                         String signature) {
        // Null data is rejected before any key parsing.
        if (signedData == null) {
            Log.e(TAG, "data is null");
            return false;
        }
        // Unsigned data is never accepted as a verified purchase
        if (TextUtils.isEmpty(signature)) {
            return false;
        }
        boolean verified = false;
        if (!TextUtils.isEmpty(signature)) {
            // A malformed key throws IllegalArgumentException here instead of returning false, so
            // callers must handle it.
            PublicKey key = generatePublicKey(base64PublicKey);
            verified = verify(key, signedData, signature);
            if (!verified) {
                Log.w(TAG, "signature does not match data.");
                return false;
            }
        }
        // Reached only when the signature matched the data.
        return true;
    }

    /**
     * Generates a PublicKey instance from a public key String encoded in base64
     * using the algorithm {@link #KEY_FACTORY_ALGORITHM}
     *
     * @param encodedPublicKey public key String encoded in base64
     * @return the {@link PublicKey}
     */
    public static PublicKey generatePublicKey(String encodedPublicKey) {
        try {
            // A Base64 decode failure and invalid X.509 key bytes both surface as
            // IllegalArgumentException.
            byte[] decodedKey = Base64.decode(encodedPublicKey);
            KeyFactory keyFactory = KeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
            return keyFactory.generatePublic(new X509EncodedKeySpec(decodedKey));
        } catch (NoSuchAlgorithmException e) {
            // "RSA" is guaranteed to be available.
            throw new RuntimeException(e);
        } catch (InvalidKeySpecException e) {
            Log.e(TAG, "Invalid key specification.");
            throw new IllegalArgumentException(e);
        } catch (Base64DecoderException e) {
            Log.e(TAG, "Base64 decoding failed.");
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Verifies that the given signature matches the computed
     * signature on the data.  Returns true if the data is correctly signed.
     *
     * @param publicKey  public key to verify with
     * @param signedData signed data
     * @param signature  base64-encoded signature
     * @return true if the data and signature match
     */
    public static boolean verify(PublicKey publicKey, String signedData, String signature) {
        // Checked errors are logged and give false; none of them propagate.
        boolean verified = false;
        try {
            Signature sig = Signature.getInstance(SIGNATURE_ALGORITHM);
            sig.initVerify(publicKey);
            // Uses the platform default charset, UTF-8 on Android. These bytes must equal the
            // bytes that were signed.
            sig.update(signedData.getBytes());
            // The signature arrives base64-encoded; a decode failure also returns false.
            if (!sig.verify(Base64.decode(signature))) {
                Log.e(TAG, "Signature verification failed.");
                return false;
            }
            verified = true;
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "NoSuchAlgorithmException.");
        } catch (InvalidKeyException e) {
            Log.e(TAG, "Invalid key specification.");
        } catch (SignatureException e) {
            Log.e(TAG, "Signature exception.");
        } catch (Base64DecoderException e) {
            Log.e(TAG, "Base64 decoding failed.");
        }
        return verified;
    }

}
