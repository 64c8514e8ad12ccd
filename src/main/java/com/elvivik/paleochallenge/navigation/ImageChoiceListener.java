/*
 * Handles a pick in the picture-source chooser built in LandingFragment.onClick, where index 0 is
 * the gallery entry and 1 the camera entry, passing each to the activity's PictureSourceListener.
 */
package com.elvivik.paleochallenge.navigation;

import android.content.DialogInterface;

class ImageChoiceListener implements DialogInterface.OnClickListener {
    final LandingFragment landing;
    ImageChoiceListener(LandingFragment frag) {
        landing = frag;
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        switch (item) {
            case 0:
                // notify that an action occurred
                landing.controller.pickPicture();
                // The dialog closes only after the controller has been called.
                dialog.dismiss();
                break;
            case 1:
                // notify that an action occurred
                landing.controller.takePicture(1);
                dialog.dismiss();
                break;
        }
    }
}
