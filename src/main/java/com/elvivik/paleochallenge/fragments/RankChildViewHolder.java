/*
 * Caches the name, points and score icon views of one leaderboard member row for reuse when the
 * row is recycled.
 */
package com.elvivik.paleochallenge.fragments;

import android.widget.ImageView;

import com.elvivik.paleochallenge.customViews.PCTextView;

class RankChildViewHolder {
	public PCTextView nameView;
	public PCTextView pointsView;
	public ImageView scoreIcon;
	final RankingsExpandableAdapter adapter;

	RankChildViewHolder(RankingsExpandableAdapter adapter) {
		this.adapter = adapter;
	}
}
