/*
 * Click handler for a row's edit button. It reads the row position from the view id and then
 * either selects the challenge and opens page 11 with its bundle, or opens page 25 with its
 * arguments. Only an admin item at or after adminStartIndex takes the second path.
 */
package com.elvivik.paleochallenge.fragments;

import android.os.Bundle;
import android.view.View;

import com.elvivik.paleochallenge.activities.PCParentActivity;
import com.elvivik.paleochallenge.callbacks.MainCallbacks;
import com.elvivik.paleochallenge.model.Challenge;
import com.elvivik.paleochallenge.utils.ChallengeManager;

class ChallengeItemClickListener implements View.OnClickListener {

	final ChallengeAdapter adapter;
	ChallengeItemClickListener(ChallengeAdapter adapter){
		this.adapter = adapter;
	}
	@Override
	public void onClick(View view) {

		int position = view.getId();
		Challenge challenge = (Challenge)adapter.owner.challenges.get(position);
		if(challenge.isAdmin()){
			//means current
			if(position < adapter.owner.adminStartIndex){
				ChallengeManager.getInstance().setSelectedChallenge(challenge);
				PCParentActivity parent = (PCParentActivity)adapter.owner.getActivity();
				parent.openPage(11, challenge.toBundle());
			}
			//means admin
			else{
				Bundle args = new Bundle();
				args.putInt("type", 1);
				// The challenge's type value goes under challengeIdKey, together with type 1.
				args.putInt("challengeIdKey", challenge.getType());
				((MainCallbacks)adapter.owner.getActivity()).openPage(25, args);
			}
		}
		//regular
		else{
			// Non-admin items take the same path as admin items in the first section.
			ChallengeManager.getInstance().setSelectedChallenge(challenge);
			PCParentActivity parent = (PCParentActivity)adapter.owner.getActivity();
			parent.openPage(11, challenge.toBundle());
		}
	}
}
