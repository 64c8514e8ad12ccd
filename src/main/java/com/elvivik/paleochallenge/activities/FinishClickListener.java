/*
 * Dialog button handler that closes the dialog and then finishes the owning activity, so
 * confirming the dialog also leaves that screen.
 */
package com.elvivik.paleochallenge.activities;

import android.content.DialogInterface;

class FinishClickListener implements DialogInterface.OnClickListener {
    final PCParentActivity activity;

    FinishClickListener(PCParentActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
    	dialog.dismiss();
    	this.activity.finish();
    }
}
