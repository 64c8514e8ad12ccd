/*
 * Holds the name text, remove icon and container views of one participant row, so a recycled row
 * is rebound without new lookups.
 */
package com.elvivik.paleochallenge.fragments;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elvivik.paleochallenge.customViews.PCTextView;

class ChallengeMemberViewHolder {
	public PCTextView nameView;
	public ImageView removeIcon;
	public RelativeLayout container;
	final ChallengeMembersAdapter adapter;

	ChallengeMemberViewHolder(ChallengeMembersAdapter adapter) {
		this.adapter = adapter;
	}
}
