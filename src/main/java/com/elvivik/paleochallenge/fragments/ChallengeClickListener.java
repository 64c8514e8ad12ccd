/*
 * Opens the detail page for a tapped challenge row, one listener per bound row, using the position
 * ChallengeListAdapter stores as the button's view id.
 */
package com.elvivik.paleochallenge.fragments;

import android.view.View;

import com.elvivik.paleochallenge.activities.PCParentActivity;
import com.elvivik.paleochallenge.model.Challenge;
import com.elvivik.paleochallenge.utils.ChallengeManager;

class ChallengeClickListener implements View.OnClickListener {
    final ChallengeListAdapter adapter;
    
    ChallengeClickListener(ChallengeListAdapter adapter) {
        this.adapter = adapter;
    }

	@Override
	public void onClick(View v) {
        // The view id is the list position written by ChallengeListAdapter.getView, so it indexes
        // the fragment's current challenges list. The selection is stored before the page opens.
        Challenge challenge = (Challenge) adapter.fragment.challenges.get(v.getId());
        ChallengeManager.getInstance().setSelectedChallenge(challenge);
        ((PCParentActivity) adapter.fragment.getActivity()).openPage(11,
                challenge.toBundle());
	}
}
