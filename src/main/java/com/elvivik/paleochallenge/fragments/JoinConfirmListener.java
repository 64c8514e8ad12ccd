/*
 * Positive button of the join confirmation dialog; it only forwards the click to the fragment's
 * onJoinClicked.
 */
package com.elvivik.paleochallenge.fragments;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class JoinConfirmListener implements OnClickListener {

	final JoinChallengeFragment fragment;

	JoinConfirmListener(JoinChallengeFragment fragment) {
		this.fragment = fragment;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		fragment.onJoinClicked();
	}

}
