/*
 * Checks in-app purchase data against an RSA public key. verifyPurchase returns false for any
 * empty input and otherwise parses the Base64 X.509 key and runs a SHA1withRSA check over the
 * data. A key that is not valid Base64 or not a valid key makes parsePublicKey throw
 * IllegalArgumentException, which escapes verifyPurchase. Failures inside verifySignature all come
 * back as false.
 */
package com.elvivik.paleochallenge.utils;

import android.text.TextUtils;

import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

public class SignatureVerifier {
	public static PublicKey parsePublicKey(String publicKey) {
		try {
			byte[] keyBytes = Base64Decoder.decode(publicKey);
			KeyFactory keyFactory = KeyFactory.getInstance("RSA");
			return keyFactory.generatePublic(new X509EncodedKeySpec(keyBytes));
		} catch (NoSuchAlgorithmException e) {
			// A missing RSA provider is an environment problem rather than bad input, so it
			// becomes an unchecked RuntimeException.
			throw new RuntimeException(e);
		} catch (InvalidKeySpecException e) {
			throw new IllegalArgumentException(e);
		} catch (DecodeException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public static boolean verifyPurchase(String publicKey, String signedData, String signature) {
		// Empty checks come first, so an empty key string never reaches parsePublicKey.
		return !TextUtils.isEmpty(signedData) && !TextUtils.isEmpty(publicKey) && !TextUtils.isEmpty(signature) ? verifySignature(parsePublicKey(publicKey), signedData, signature) : false;
	}

	public static boolean verifySignature(PublicKey publicKey, String signedData, String signature) {
		boolean verified = false;

		try {
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(publicKey);
			// getBytes() uses the platform default charset, which must match the bytes that were
			// signed.
			verifier.update(signedData.getBytes());
			if (verifier.verify(Base64Decoder.decode(signature))) {
				verified = true;
			}
		} catch (NoSuchAlgorithmException e) {
			// verification failed
		} catch (InvalidKeyException e) {
			// verification failed
		} catch (SignatureException e) {
			// verification failed
		} catch (DecodeException e) {
			// verification failed
		}

		return verified;
	}
}
