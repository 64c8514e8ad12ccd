/*
 * Caches the rank, points, score icon and expand indicator views of one leaderboard section row
 * for reuse when the row is recycled.
 */
package com.elvivik.paleochallenge.fragments;

import android.widget.ImageView;

import com.elvivik.paleochallenge.customViews.PCTextView;

class RankGroupViewHolder {
	public PCTextView rankView;
	public PCTextView pointsView;
	public ImageView scoreIcon;
	public ImageView indicatorIcon;
	final RankingsExpandableAdapter adapter;

	RankGroupViewHolder(RankingsExpandableAdapter adapter) {
		this.adapter = adapter;
	}
}
