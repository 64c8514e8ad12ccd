/*
 * Click handler on a participant's remove icon. It opens the join fragment's confirmation dialog
 * with the remove texts, the fragment's challenge id and the removeFromChallenge endpoint. The
 * clicked view is not read, so every row's icon does the same.
 */
package com.elvivik.paleochallenge.fragments;

import android.view.View;
import android.view.View.OnClickListener;

import com.elvivik.paleochallenge.R;

class RemoveParticipantClickListener implements OnClickListener {

	final ChallengeMembersAdapter adapter;

	RemoveParticipantClickListener(ChallengeMembersAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View view) {
		adapter.fragment.showConfirmationDialog(R.string.remove_from_challenge, R.string.remove_from_challenge_warning,
				R.string.remove, adapter.fragment.challengeId,
				"https://www.service.example/v1.5/api/removeFromChallenge",
				R.string.removing_you_from_this_challenge_);
	}

}
