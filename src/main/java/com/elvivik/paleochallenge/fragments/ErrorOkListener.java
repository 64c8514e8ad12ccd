/*
 * Positive-button handler for the join fragment's message dialog: it dismisses the dialog, then
 * has the hosting activity's navigator go back. The activity must implement MainCallbacks.
 */
package com.elvivik.paleochallenge.fragments;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.elvivik.paleochallenge.callbacks.MainCallbacks;

class ErrorOkListener implements OnClickListener {

	final JoinChallengeFragment fragment;

	ErrorOkListener(JoinChallengeFragment fragment) {
		this.fragment = fragment;
	}


	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		MainCallbacks callbacks = (MainCallbacks) fragment.getActivity();
		callbacks.getNavigator().goBack();
	}

}
