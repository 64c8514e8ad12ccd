/*
 * Plays a bundled intro video and leads on to the main screen. onCreate first clears the
 * first-open flag, so SplashRunnable sends later launches straight to the main screen. It then
 * points the VideoView at the raw resource and starts playback only once the player reports it is
 * prepared. The skip button stops playback, opens PCParentActivity and finishes this screen.
 */
package com.elvivik.paleochallenge.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.customViews.PCButtonView;
import com.elvivik.paleochallenge.utils.AppPreferences;

public class PCVideoActivity extends Activity implements View.OnClickListener{
	
	/**
	 * Package-visible so VideoPreparedListener can start playback.
	 */
	VideoView videoView;
	private PCButtonView skipButton;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pc_video_layout);
		// commit writes synchronously, so the flag is stored before the video starts.
		AppPreferences.getInstance().edit().putBoolean("app_first_opened_key", false).commit();
		
		videoView = (VideoView)findViewById(R.id.videoVV);
		
		skipButton = (PCButtonView)findViewById(R.id.skipBTN);
		skipButton.setOnClickListener(this);
		
		String uriPath = "android.resource://" + getPackageName() + "/" + R.raw.video;
		Uri uri = Uri.parse(uriPath);
		videoView.setVideoURI(uri);
		MediaController mediaController = new MediaController(this);
        videoView.setMediaController(mediaController);
        videoView.requestFocus();
        videoView.setOnPreparedListener(new VideoPreparedListener(this));
	}

	@Override
	public void onClick(View v) {
		videoView.stopPlayback();
		Intent intent = new Intent(this, PCParentActivity.class);
		// opened from the drawer, the running main screen comes back instead of a second one
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivity(intent);
        finish();
	}

}
