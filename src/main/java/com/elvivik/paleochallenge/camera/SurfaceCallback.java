/*
 * Surface lifecycle hooks for CameraActivity's preview. On creation the open camera is bound to
 * the activity's surface holder. On each size change the closest supported preview size is applied
 * and the preview is started, with previewing set to true. Both hooks read activity.camera, so the
 * camera must be open before the surface appears.
 */
package com.elvivik.paleochallenge.camera;

import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.util.List;

class SurfaceCallback implements SurfaceHolder.Callback {
    final CameraActivity activity;

    SurfaceCallback(CameraActivity activity) {
        this.activity = activity;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Camera.Parameters params = activity.camera.getParameters();
        List<Camera.Size> previewSizes = params.getSupportedPreviewSizes();
        Camera.Size previewSize = activity.getOptimalSize(previewSizes, width, height);

        // If getOptimalSize finds nothing, the preview settings are left unchanged.
        if (previewSize != null) {
            // A running preview is stopped first, as a preview size must not change while it runs.
            if (activity.previewing)
                activity.camera.stopPreview();
            params.setPreviewSize(previewSize.width, previewSize.height);
            activity.camera.setParameters(params);
            activity.camera.startPreview();
            activity.previewing = true;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Any error from binding the display is swallowed here.
            activity.camera.setPreviewDisplay(activity.surfaceHolder);
        } catch (Throwable e) {

        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {}
}
