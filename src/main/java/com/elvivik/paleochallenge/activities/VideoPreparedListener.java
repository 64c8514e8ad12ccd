/*
 * Starts the owning activity's video once the media player is prepared, with looping turned off so
 * the clip plays through a single time.
 */
package com.elvivik.paleochallenge.activities;

import android.media.MediaPlayer;

class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    final PCVideoActivity activity;

    VideoPreparedListener(PCVideoActivity activity) {
        this.activity = activity;
    }

    public void onPrepared(MediaPlayer mediaPlayer) {
    	mediaPlayer.setLooping(false);
    	this.activity.videoView.start();
    }
}
