/*
 * Click handler for the female icon: tells the settings fragment to select gender code 2.
 */
package com.elvivik.paleochallenge.fragments;

import android.view.View;

class GenderFemaleClickListener implements View.OnClickListener {
	final SettingsFragment owner;

	GenderFemaleClickListener(SettingsFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(View view) {
		owner.setGender(2);
	}

}
