/*
 * Sets up the app-wide singletons for preferences, challenges, in-app billing and the image file
 * cache when the process starts, before any activity is created, and then runs the base
 * Application setup.
 */
package com.elvivik.paleochallenge;

import android.app.Application;

import com.elvivik.paleochallenge.utils.AppPreferences;
import com.elvivik.paleochallenge.utils.ChallengeManager;
import com.elvivik.paleochallenge.utils.ImageFileCache;
import com.elvivik.paleochallenge.utils.InAppBillingManager;

public class PCApplication extends Application {
	
	@Override
	public void onCreate() {
		AppPreferences.initialize(this);
		ChallengeManager.init(this);
		InAppBillingManager.init(this);
		ImageFileCache.init(this);
		super.onCreate();
	}
}
