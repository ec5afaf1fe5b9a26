package com.zennovan.base.iab.security;

/**
 * Thrown for text that is not valid base64.
 */
public class Base64DecoderException extends Exception {
	private static final long serialVersionUID = 1L;

	public Base64DecoderException(String s) {
		super(s);
	}
}
