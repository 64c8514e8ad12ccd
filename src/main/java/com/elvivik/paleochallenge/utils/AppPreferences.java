package com.elvivik.paleochallenge.utils;

import android.content.Context;

import com.elvivik.paleochallenge.PCApplication;

public class AppPreferences extends EncryptedPreferences {

    private static AppPreferences instance;

    /**
     * Returns null until initialize has been called. Each call to initialize replaces the shared
     * instance.
     */
    public static AppPreferences getInstance() {
        return instance;
    }

    public static AppPreferences getPreferences() {
        return getInstance();
    }

    public static void initialize(PCApplication application) {
        instance = new AppPreferences(application);
    }

    public AppPreferences(Context context) {
        super(context);
    }

}
