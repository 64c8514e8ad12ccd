package com.elvivik.paleochallenge.fragments;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

/**
 * Negative button of the removal dialog. It only dismisses; the fragment reference is not used.
 */
class CancelDialogListener2 implements OnClickListener {

	final JoinChallengeFragment fragment;

	CancelDialogListener2(JoinChallengeFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
