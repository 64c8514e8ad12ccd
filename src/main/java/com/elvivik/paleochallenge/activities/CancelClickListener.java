/*
 * Dialog button handler that closes its dialog and does nothing else, leaving the activity that
 * created it untouched.
 */
package com.elvivik.paleochallenge.activities;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
    final PCParentActivity activity;

    CancelClickListener(PCParentActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
    	dialog.dismiss();
    }
}
