/*
 * Button handler that closes the given day-picker dialog when its cancel view is tapped, keeping
 * the notes fragment and dialog it was built with.
 */
package com.elvivik.paleochallenge.fragments;

import android.app.Dialog;
import android.view.View;
import android.view.View.OnClickListener;

/**
 * Closes the day picker and leaves the title and note text unchanged.
 */
class CancelDayPickerListener implements OnClickListener {
	final NotesFragment fragment;
	final Dialog dialog;

	CancelDayPickerListener(NotesFragment fragment, Dialog dialog) {
		super();
		this.fragment = fragment;
		this.dialog = dialog;
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
