/*
 * Wraps the platform Base64 decoder so malformed input becomes the checked DecodeException,
 * carrying the original message, instead of an unchecked exception.
 */
package com.elvivik.paleochallenge.utils;

import android.util.Base64;

/**
 * Decodes the Base64 text of the purchase key and signatures for SignatureVerifier.
 */
public class Base64Decoder {
	public static byte[] decode(String text) throws DecodeException {
		try {
			return Base64.decode(text, Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			throw new DecodeException(e.getMessage());
		}
	}
}
