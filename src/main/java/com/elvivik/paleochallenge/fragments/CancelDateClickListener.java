/*
 * Closes the dialog on any button press, whatever its which value, and changes nothing in the
 * owning fragment.
 */
package com.elvivik.paleochallenge.fragments;

import android.content.DialogInterface;

class CancelDateClickListener implements DialogInterface.OnClickListener {
	final CreateChallengeTwoFragment owner;
	
	CancelDateClickListener(CreateChallengeTwoFragment owner) {
		this.owner = owner;
	}
	
	public void onClick(DialogInterface dialog, int which) {
	   dialog.dismiss();
	}
}
