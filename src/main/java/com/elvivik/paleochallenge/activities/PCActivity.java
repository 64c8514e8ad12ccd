/*
 * Splash screen that shows its layout and, after a delay, posts a SplashRunnable on the main
 * thread to pick and start the next screen.
 */
package com.elvivik.paleochallenge.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.elvivik.paleochallenge.R;

public class PCActivity extends Activity {
	private Handler handler;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pc_layout);
        handler = new Handler();
        // The delay is 2000 ms; the runnable finishes this activity itself.
        handler.postDelayed(new SplashRunnable(this), 2000);
    }

    @Override
    protected void onDestroy() {
        // A splash closed before the delay opens no next screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
