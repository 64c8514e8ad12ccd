/*
 * Dialog button handler that closes the dialog it was clicked in, holding a reference to the
 * account form fragment that created it.
 */
package com.elvivik.paleochallenge.fragments;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

class DismissDialogListener implements OnClickListener {

	final AccountFormFragment fragment;

	DismissDialogListener(AccountFormFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
