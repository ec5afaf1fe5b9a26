package com.zennovan.base.iab.security;

/**
 * Decodes standard base64 text, as purchase keys and signatures come.
 */
public class Base64 {

	public static byte[] decode(String s) throws Base64DecoderException {
		try {
			return java.util.Base64.getDecoder().decode(s);
		} catch (IllegalArgumentException e) {
			throw new Base64DecoderException(e.getMessage());
		}
	}
}
