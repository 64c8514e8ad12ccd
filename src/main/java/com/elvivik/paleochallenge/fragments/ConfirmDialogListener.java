/*
 * OK-button handler for the result message dialog. It dismisses the dialog and then lets the
 * fragment decide whether to leave the page or reload the list.
 */
package com.elvivik.paleochallenge.fragments;

import android.content.DialogInterface;

class ConfirmDialogListener implements DialogInterface.OnClickListener {

	final EditChallengesFragment owner;
	ConfirmDialogListener(EditChallengesFragment owner){
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		dialog.dismiss();
		owner.handleLastChallenge();
	}
}
