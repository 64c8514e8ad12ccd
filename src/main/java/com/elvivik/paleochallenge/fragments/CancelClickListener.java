/*
 * Negative-button handler for the measurement-entry dialog; it cancels the dialog, so the typed
 * value is never applied.
 */
package com.elvivik.paleochallenge.fragments;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

    CancelClickListener(EditMyStatsFragment fragment) {
        this.fragment = fragment;
    }

    final EditMyStatsFragment fragment;
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
