/*
 * Checked exception, with an optional message, that SignatureVerifier catches from
 * Base64Decoder.decode calls.
 */
package com.elvivik.paleochallenge.utils;

public class DecodeException extends Exception {
	public DecodeException() {
	}

	public DecodeException(String message) {
		super(message);
	}
}
