/*
 * Copies the day chosen in the owner's start-date picker dialog into its startDate field, then
 * refreshes the shown text and closes the dialog.
 */
package com.elvivik.paleochallenge.fragments;

import android.content.DialogInterface;

class SetDateClickListener implements DialogInterface.OnClickListener {
	final CreateChallengeTwoFragment owner;
	
	SetDateClickListener(CreateChallengeTwoFragment owner) {
		this.owner = owner;
	}
	
	/**
	 * The time is fixed at 00:00:01 of the chosen day. The picker's month is passed on unchanged,
	 * still zero-based.
	 */
	public void onClick(DialogInterface dialog, int whichButton) {
    	//set the starting date
    	owner.startDate.set(owner.startDatePicker.getDatePicker().getYear(), owner.startDatePicker.getDatePicker().getMonth(), owner.startDatePicker.getDatePicker().getDayOfMonth(), 0, 0, 1);
   		owner.updateStartDateText();
    	
    	dialog.dismiss();
    }
}
