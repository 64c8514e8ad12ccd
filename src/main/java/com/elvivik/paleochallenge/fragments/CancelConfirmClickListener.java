/*
 * Handles a dialog button press by dismissing that dialog; the which argument is ignored, so every
 * button acts alike.
 */
package com.elvivik.paleochallenge.fragments;

import android.content.DialogInterface;

class CancelConfirmClickListener implements DialogInterface.OnClickListener {
	final CreateChallengeTwoFragment owner;
	
	CancelConfirmClickListener(CreateChallengeTwoFragment owner) {
		this.owner = owner;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
