/*
 * Runs once the splash delay ends. If the first-open flag is true, or absent since it defaults to
 * true, it starts the intro video screen; otherwise it starts the main screen. In both cases it
 * finishes the splash so Back cannot return to it.
 */
package com.elvivik.paleochallenge.activities;

import android.content.Intent;

import com.elvivik.paleochallenge.utils.AppPreferences;

class SplashRunnable implements Runnable {
    final PCActivity activity;

    SplashRunnable(PCActivity activity) {
        this.activity = activity;
    }

    public void run() {
        if(AppPreferences.getInstance().getBoolean("app_first_opened_key", true)){
        	Intent intent = new Intent(activity, PCVideoActivity.class);
        	activity.startActivity(intent);
        }
        else{
        	Intent intent = new Intent(activity, PCParentActivity.class);
        	activity.startActivity(intent);
        }
        activity.finish();
    }
}
