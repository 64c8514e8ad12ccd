/*
 * Dismisses the dialog when one of its buttons is pressed, without reading which button it was or
 * touching the owner.
 */
package com.elvivik.paleochallenge.fragments;

import android.content.DialogInterface;

class CancelImageClickListener implements DialogInterface.OnClickListener {
	final CreateChallengeTwoFragment owner;
	
	CancelImageClickListener(CreateChallengeTwoFragment owner) {
		this.owner = owner;
	}
	
	public void onClick(DialogInterface dialog, int which) {
	    dialog.dismiss();
	}
}
