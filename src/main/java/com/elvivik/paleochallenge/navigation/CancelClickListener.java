/*
 * Dialog button callback that only closes the dialog it belongs to; LandingFragment uses it for
 * the Cancel button of the picture-source chooser.
 */
package com.elvivik.paleochallenge.navigation;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final LandingFragment landing;
    CancelClickListener(LandingFragment frag) {
        landing = frag;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
