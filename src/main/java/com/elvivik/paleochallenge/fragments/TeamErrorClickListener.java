/*
 * Click handler that the rankings adapter sets on format 1 section score icons. It shows the team
 * leaderboard error through the activity of the adapter's fragment, which must implement
 * MainCallbacks.
 */
package com.elvivik.paleochallenge.fragments;

import android.view.View;
import android.view.View.OnClickListener;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.callbacks.MainCallbacks;

class TeamErrorClickListener implements OnClickListener {

	final RankingsExpandableAdapter adapter;

	TeamErrorClickListener(RankingsExpandableAdapter adapter) {
		this.adapter = adapter;
	}

	@Override
	public void onClick(View view) {
		MainCallbacks callbacks = (MainCallbacks) adapter.fragment.getActivity();
		callbacks.showError(adapter.fragment.getActivity().getString(
				R.string.error_leaderboard_team));

	}

}
