/*
 * Click handler for the male icon: tells the settings fragment to select gender code 1.
 */
package com.elvivik.paleochallenge.fragments;

import android.view.View;

class GenderMaleClickListener implements View.OnClickListener {
	final SettingsFragment owner;

	GenderMaleClickListener(SettingsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		owner.setGender(1);
	}

}
