/*
 * Shutter button handler that asks the activity's camera for a JPEG, delivered to the activity's
 * pictureCallback, with no shutter or raw callbacks.
 */
package com.elvivik.paleochallenge.camera;

import android.view.View;

class ShutterClickListener implements View.OnClickListener {
    final CameraActivity activity;

    ShutterClickListener(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.camera.takePicture(null, null, activity.pictureCallback);
    }
}
