/*
 * Negative-button handler for the start-date warning dialog of the create-challenge flow. It only
 * dismisses the dialog handed to onClick.
 */
package com.elvivik.paleochallenge.fragments;

import android.content.DialogInterface;

/**
 * Closes the dialog without touching the owner fragment's state.
 */
class CancelStartDateWarningListener implements DialogInterface.OnClickListener
{
    final CreateChallengeFragment owner;

    CancelStartDateWarningListener(CreateChallengeFragment f)
    {
        owner = f;
    }
    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
