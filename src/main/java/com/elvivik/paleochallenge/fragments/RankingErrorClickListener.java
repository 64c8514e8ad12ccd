/*
 * Click handler for a leaderboard score icon. It has the activity behind the adapter's fragment,
 * which must implement MainCallbacks, show the leaderboard error text. The clicked view is not
 * inspected.
 */
package com.elvivik.paleochallenge.fragments;

import android.view.View;
import android.view.View.OnClickListener;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.callbacks.MainCallbacks;

class RankingErrorClickListener implements OnClickListener {

	final RankingsExpandableAdapter adapter;

	RankingErrorClickListener(RankingsExpandableAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View view) {
		((MainCallbacks) adapter.fragment.getActivity()).showError(adapter.fragment.getActivity()
				.getString(R.string.error_leaderboard));

	}

}
