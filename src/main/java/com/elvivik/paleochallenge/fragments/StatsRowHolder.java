/*
 * Tags each stats row with its name view and the card id that its content layout was built for.
 */
package com.elvivik.paleochallenge.fragments;

import com.elvivik.paleochallenge.customViews.PCTextView;

class StatsRowHolder {
	final StatsListAdapter adapter;
	PCTextView name;
	int type;

	StatsRowHolder(StatsListAdapter adapter) {
		super();
		this.adapter = adapter;
	}
}
