/*
 * Dismisses the dialog whose button was pressed; the button index is ignored, so any button wired
 * to it behaves the same.
 */
package com.elvivik.paleochallenge.activities;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
    final PCParentActivity activity;

    DismissListener(PCParentActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
    	dialog.dismiss();
    }
}
