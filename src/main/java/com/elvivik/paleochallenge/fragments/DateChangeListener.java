/*
 * Forwards date-picker changes to the scoreboard: it reloads the picked day's score in editing
 * mode, then marks the date as changed.
 */
package com.elvivik.paleochallenge.fragments;

import android.widget.DatePicker;

class DateChangeListener implements DatePicker.OnDateChangedListener {
	final ScoreboardFragment owner;

	DateChangeListener(ScoreboardFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onDateChanged(DatePicker datePicker, int year, int month,
		int day) {
		owner.updateDate(true);
		owner.dateChanged = true;
	}
}
