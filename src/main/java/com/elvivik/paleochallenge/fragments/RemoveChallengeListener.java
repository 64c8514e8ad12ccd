/*
 * Click handler for a row's remove button. It chooses the texts and endpoint for the confirm
 * dialog by section, and it passes the challenge's type value as the id for the request.
 */
package com.elvivik.paleochallenge.fragments;

import android.view.View;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.model.Challenge;

class RemoveChallengeListener implements View.OnClickListener {

	final ChallengeAdapter adapter;
	RemoveChallengeListener(ChallengeAdapter adapter){
		this.adapter = adapter;
	}
	@Override
	public void onClick(View view) {

		Challenge item = (Challenge)adapter.owner.challenges.get(view.getId());
		// With adminStartIndex 2, rows 2 and beyond use the delete texts and removeChallenge,
		// while rows 0 and 1 use removeFromChallenge.
		if(view.getId() >= adapter.owner.adminStartIndex){
			adapter.owner.showConfirmDialog(R.string.delete_challenge, R.string.delete_challenge_message, R.string.delete, item.getType(), "https://www.service.example/v1.5/api/removeChallenge", R.string.deleting_challenge_);
		}
		else{
			adapter.owner.showConfirmDialog(R.string.remove_from_challenge, R.string.remove_from_challenge_warning, R.string.remove, item.getType(), "https://www.service.example/v1.5/api/removeFromChallenge", R.string.removing_you_from_this_challenge_);
		}
	}
}
