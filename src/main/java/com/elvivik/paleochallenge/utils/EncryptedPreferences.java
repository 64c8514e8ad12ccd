/*
 * Keeps app settings in one private SharedPreferences file with both the entry names and the
 * values encrypted. The constructor derives the cipher key and IV from the package name and stores
 * them, with the preferences, in static fields. Every read encrypts the requested key to find the
 * stored name, then decrypts and parses the value. A constructor call must come before any use of
 * the static encrypt or decrypt methods.
 */
package com.elvivik.paleochallenge.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * SharedPreferences store whose keys and values are kept AES encrypted. The key and IV are fixed
 * per app, so the same text always encrypts to the same string and entries can be found by key.
 * Values are written through SecureEditor, which stores every primitive as an encrypted string.
 */
public class EncryptedPreferences {

    /**
     * Static, so every instance shares the file and key set by the most recent constructor call.
     */
    static SharedPreferences preferences;
    private static SecretKeySpec secretKey;
    private static IvParameterSpec iv;

    public EncryptedPreferences(Context context) {
        preferences = context.getSharedPreferences("paleoChallengePreferences", Context.MODE_PRIVATE);

        try {
            // SHA-256 yields 32 bytes: bytes 0 to 15 become the AES-128 key and bytes 16 to 31 the
            // IV.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(context.getPackageName().getBytes("UTF-8"));
            secretKey = new SecretKeySpec(Arrays.copyOfRange(digest, 0, 16), "AES");
            iv = new IvParameterSpec(Arrays.copyOfRange(digest, 16, 32));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String encrypt(String value) {
        try {
            // The ciphertext is Base64 encoded without line breaks so it can be stored as a
            // preference string and used as a preference name.
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(value.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String decrypt(String value) {
        try {
            // A value that is not valid Base64 or fails to decrypt raises IllegalStateException,
            // not the default value.
            return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(value, Base64.NO_WRAP)), "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // A new Cipher is created on each call, so encrypt and decrypt share no cipher state. If
        // the constructor has not run, the null key makes init throw.
        cipher.init(mode, secretKey, iv);
        return cipher;
    }

    public String getString(String key, String defValue) {
        // Lookup is by the encrypted name, which works only because the same key text always
        // encrypts to the same string.
        String value = preferences.getString(encrypt(key), null);
        return value != null ? decrypt(value) : defValue;
    }

    public int getInt(String key, int defValue) {
        String value = getString(key, null);
        // Ints are stored as decimal text; a stored value that is not a number throws
        // NumberFormatException.
        return value != null ? Integer.parseInt(value) : defValue;
    }

    public boolean getBoolean(String key, boolean defValue) {
        String value = getString(key, null);
        // Any stored text other than "true", ignoring case, reads as false.
        return value != null ? Boolean.parseBoolean(value) : defValue;
    }

    public SharedPreferences.Editor getEditor() {
        // Both getEditor and edit return a new SecureEditor on every call.
        return new SecureEditor();
    }

    public SharedPreferences.Editor edit() {
        return new SecureEditor();
    }
}
