/*
 * Shows a "Saving Photo" progress dialog on the activity when the JPEG bytes arrive, then passes
 * the bytes to a new SaveThread so processing runs off the callback thread.
 */
package com.elvivik.paleochallenge.camera;

import android.app.ProgressDialog;
import android.hardware.Camera;

class PhotoTakenCallback implements Camera.PictureCallback {
    final CameraActivity activity;

    PhotoTakenCallback(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        activity.progressDialog = ProgressDialog.show(activity, "", "Saving Photo");
        new SaveThread(this, data, camera).start();
    }
}
