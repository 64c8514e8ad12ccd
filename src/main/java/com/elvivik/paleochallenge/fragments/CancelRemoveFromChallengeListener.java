/*
 * Handler for the cancel button of the join-challenge removal prompt. The dialog comes in as an
 * argument, so no dialog reference is stored.
 */
package com.elvivik.paleochallenge.fragments;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

/**
 * Negative button of the removal dialog. It only dismisses; the fragment reference is not used.
 */
class CancelRemoveFromChallengeListener implements OnClickListener {

	final JoinChallengeFragment fragment;

	CancelRemoveFromChallengeListener(JoinChallengeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
