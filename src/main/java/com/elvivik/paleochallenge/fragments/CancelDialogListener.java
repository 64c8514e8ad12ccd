/*
 * Negative-button handler for the confirm dialog that EditChallengesFragment builds; pressing it
 * only dismisses the dialog, so no request is sent.
 */
package com.elvivik.paleochallenge.fragments;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

	final EditChallengesFragment owner;
	CancelDialogListener(EditChallengesFragment owner){
		this.owner = owner;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
