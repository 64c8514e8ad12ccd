/*
 * Dialog button handler that closes the dialog it belongs to, whichever button was pressed.
 */
package com.elvivik.paleochallenge.fragments;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
	final SettingsFragment owner;

	DismissListener(SettingsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
