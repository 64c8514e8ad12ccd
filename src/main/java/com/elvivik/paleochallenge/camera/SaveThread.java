/*
 * Worker thread that pauses briefly, ignoring any interruption, then hands the captured bytes to
 * CameraActivity.processPicture. Decoding, cropping and saving therefore run away from the thread
 * that delivered the picture.
 */
package com.elvivik.paleochallenge.camera;

import android.hardware.Camera;

class SaveThread extends Thread {
    final byte[] data;
    final Camera camera;
    final PhotoTakenCallback owner;

    SaveThread(PhotoTakenCallback owner, byte[] data, Camera camera) {
        super();
        this.owner = owner;
        this.data = data;
        this.camera = camera;
    }

    @Override
    public void run() {
        try {
            // wait one second before processing the picture
            sleep(1000);
        } catch (Exception e) {

        }

        owner.activity.processPicture(data, camera);
    } 
}
