/*
 * Tells whether the whole string matches the platform's email address pattern.
 */
package com.elvivik.paleochallenge.utils;

import android.util.Patterns;

public class EmailValidator {

    public static boolean isValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
