/*
 * Editor for the preferences behind EncryptedPreferences that stores every entry as an encrypted
 * string pair. Each put turns its value into text first, then encrypts both key and text:
 * putInt("count", 5) writes encrypt("count") mapped to encrypt("5"). The reading side must
 * therefore decrypt and parse strings rather than use the typed getters of the underlying
 * preferences. Nothing is saved until commit or apply. Each method returns this rather than the
 * delegate, so chained calls keep encrypting.
 */
package com.elvivik.paleochallenge.utils;

import android.annotation.TargetApi;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SecureEditor implements SharedPreferences.Editor {
	private android.content.SharedPreferences.Editor delegate;

	SecureEditor() {
		// Binds to whatever EncryptedPreferences.preferences holds at construction time.
		this.delegate = EncryptedPreferences.preferences.edit();
	}

	@Override
	@TargetApi(9)
	public void apply() {
		this.delegate.apply();
	}

	@Override
	public android.content.SharedPreferences.Editor clear() {
		// Clearing needs no key conversion, since it removes every entry whatever its stored form.
		this.delegate.clear();
		return this;
	}

	@Override
	public boolean commit() {
		return this.delegate.commit();
	}

	@Override
	public android.content.SharedPreferences.Editor putBoolean(String key, boolean value) {
		this.delegate.putString(EncryptedPreferences.encrypt(key), EncryptedPreferences.encrypt(Boolean.toString(value)));
		return this;
	}

	@Override
	public android.content.SharedPreferences.Editor putFloat(String key, float value) {
		this.delegate.putString(EncryptedPreferences.encrypt(key), EncryptedPreferences.encrypt(Float.toString(value)));
		return this;
	}

	@Override
	public android.content.SharedPreferences.Editor putInt(String key, int value) {
		this.delegate.putString(EncryptedPreferences.encrypt(key), EncryptedPreferences.encrypt(Integer.toString(value)));
		return this;
	}

	@Override
	public android.content.SharedPreferences.Editor putLong(String key, long value) {
		this.delegate.putString(EncryptedPreferences.encrypt(key), EncryptedPreferences.encrypt(Long.toString(value)));
		return this;
	}

	@Override
	public android.content.SharedPreferences.Editor putString(String key, String value) {
		this.delegate.putString(EncryptedPreferences.encrypt(key), EncryptedPreferences.encrypt(value));
		return this;
	}

	@Override
	@TargetApi(11)
	public android.content.SharedPreferences.Editor putStringSet(String key, Set<String> values) {
		// Each element is encrypted on its own; a null set throws NullPointerException from
		// values.size().
		Set<String> encryptedValues = new HashSet(values.size());
		Iterator iterator = values.iterator();

		while(iterator.hasNext()) {
			String value = (String)iterator.next();
			encryptedValues.add(EncryptedPreferences.encrypt(value));
		}

		this.delegate.putStringSet(EncryptedPreferences.encrypt(key), encryptedValues);
		return this;
	}

	@Override
	public android.content.SharedPreferences.Editor remove(String key) {
		// The key goes through the same encrypt call that the put methods use, so callers pass the
		// plain key.
		this.delegate.remove(EncryptedPreferences.encrypt(key));
		return this;
	}
}
