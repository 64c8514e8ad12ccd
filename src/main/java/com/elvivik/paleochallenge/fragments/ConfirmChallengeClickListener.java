/*
 * Handles a dialog button by closing the dialog first and then telling the owning fragment to send
 * a challenge for the team name captured at construction.
 */
package com.elvivik.paleochallenge.fragments;

import android.content.DialogInterface;

class ConfirmChallengeClickListener implements DialogInterface.OnClickListener {
	final CreateChallengeTwoFragment owner;
	final String teamName;
	
	ConfirmChallengeClickListener(CreateChallengeTwoFragment owner, String teamName) {
		this.owner = owner;
		this.teamName = teamName;
	}
	
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		owner.sendChallenge(teamName);
	}
}
