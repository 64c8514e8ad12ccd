/*
 * Caches the before and after measurement text views of one stats row.
 */
package com.elvivik.paleochallenge.fragments;

import com.elvivik.paleochallenge.customViews.PCTextView;

class MeasureRowHolder {
	final StatsListAdapter adapter;
	PCTextView beforeText;
	PCTextView afterText;

	MeasureRowHolder(StatsListAdapter adapter) {
		super();
		this.adapter = adapter;
	}
}
