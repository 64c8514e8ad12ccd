/*
 * Set-button handler of the team-name dialog. It reads the text of teamNameET from the inflated
 * view it was given, then either shows an error through the activity or opens the owner's confirm
 * dialog with that name.
 */
package com.elvivik.paleochallenge.fragments;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.callbacks.MainCallbacks;

class TeamNameConfirmListener implements DialogInterface.OnClickListener {
	final CreateChallengeTwoFragment owner;
	final View teamView;
	
	TeamNameConfirmListener(CreateChallengeTwoFragment owner, View view) {
		this.owner = owner;
		this.teamView = view;
	}
	
	/**
	 * The dialog closes first. An empty name shows an error and ends the flow, so the user must
	 * press Create again. A name of only spaces is accepted.
	 */
	public void onClick(DialogInterface dialog, int which) {
		//dismiss dialog
		dialog.dismiss();

		// The view must be the one inflated from pc_edittext_dialog, since teamNameET is looked up
		// in it without a null check.
		EditText teamNameEditText = (EditText) teamView.findViewById(R.id.teamNameET);
		//Is team name empty?
		String teamName = teamNameEditText.getText().toString();
		if (teamName.equals("")) {
			((MainCallbacks)owner.getActivity()).showError(owner.getActivity().getString(R.string.please_enter_team_name));
			return;
		} else {
			owner.showConfirmDialog(teamName);
		}
	}

}
