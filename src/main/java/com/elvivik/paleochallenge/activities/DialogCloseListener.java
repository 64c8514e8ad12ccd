/*
 * Click handler for a dialog button that only dismisses that dialog, with no other effect on its
 * owning activity.
 */
package com.elvivik.paleochallenge.activities;

import android.content.DialogInterface;

class DialogCloseListener implements DialogInterface.OnClickListener {
    final PCParentActivity activity;

    DialogCloseListener(PCParentActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
    	dialog.dismiss();
    }
}
