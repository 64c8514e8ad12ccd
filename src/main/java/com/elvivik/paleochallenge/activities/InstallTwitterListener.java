/*
 * Dialog button listener that closes its dialog and then, through the activity it was built with,
 * starts a view intent for an app's store listing page.
 */
package com.elvivik.paleochallenge.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class InstallTwitterListener implements DialogInterface.OnClickListener {
    final PCParentActivity activity;

    InstallTwitterListener(PCParentActivity activity) {
        this.activity = activity;
    }

    /**
     * Install button: closes the dialog and opens the store listing of the Twitter app.
     */
    public void onClick(DialogInterface dialog, int which) {
    	// Dismissing first means the dialog is already gone even if the launch below throws.
    	dialog.dismiss();
    	activity.startActivity(new Intent(Intent.ACTION_VIEW,
    			Uri.parse("https://play.google.com/store/apps/details?id=com.twitter.android")));
    }
}
