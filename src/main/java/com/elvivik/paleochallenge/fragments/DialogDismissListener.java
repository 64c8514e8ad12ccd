/*
 * View click handler that dismisses its owner MessageDialogFragment's dialog; the owner must be
 * showing a dialog when the click arrives.
 */
package com.elvivik.paleochallenge.fragments;

import android.view.View;

class DialogDismissListener implements View.OnClickListener{
    private final MessageDialogFragment owner;

    DialogDismissListener(MessageDialogFragment owner) {
        this.owner = owner;
    }

	@Override
	public void onClick(View view) {
		this.owner.getDialog().dismiss();
	}
}
