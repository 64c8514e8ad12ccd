/*
 * Scanner client for a single path. When the activity's current scanner connects, it asks that
 * scanner to scan the path, and when the scan completes it disconnects that same scanner.
 */
package com.elvivik.paleochallenge.camera;

import android.media.MediaScannerConnection;
import android.net.Uri;

class ScanClient implements MediaScannerConnection.MediaScannerConnectionClient {
    final CameraActivity activity;
    final String path;

    ScanClient(CameraActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void onMediaScannerConnected() {
        activity.scanner.scanFile(path, null);
    }

    @Override
    public void onScanCompleted(String path, Uri uri) {
        activity.scanner.disconnect();
    }
}
