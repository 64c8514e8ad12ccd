/*
 * Click handler for a row's open button. It reads the row position from the view id, marks that
 * challenge as selected in ChallengeManager, and opens page 11 with the challenge's bundle.
 */
package com.elvivik.paleochallenge.fragments;

import android.view.View;

import com.elvivik.paleochallenge.activities.PCParentActivity;
import com.elvivik.paleochallenge.model.Challenge;
import com.elvivik.paleochallenge.utils.ChallengeManager;

class OpenChallengeListener implements View.OnClickListener{

	final ChallengeAdapter adapter;
	OpenChallengeListener(ChallengeAdapter adapter){
		this.adapter = adapter;
	}
	@Override
	public void onClick(View view) {

		int position = view.getId();
		Challenge c = (Challenge)adapter.owner.challenges.get(position);
		
		ChallengeManager.getInstance().setSelectedChallenge(c);
		
		PCParentActivity parent = (PCParentActivity)adapter.owner.getActivity();
		parent.openPage(11, c.toBundle());
	}
}
