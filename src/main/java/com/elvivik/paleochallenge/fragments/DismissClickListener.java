/*
 * Negative-button handler for the photo-source dialog; it only dismisses the dialog, so no gallery
 * pick or photo starts.
 */
package com.elvivik.paleochallenge.fragments;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

    DismissClickListener(EditMyStatsFragment fragment) {
        this.fragment = fragment;
    }

    final EditMyStatsFragment fragment;
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
