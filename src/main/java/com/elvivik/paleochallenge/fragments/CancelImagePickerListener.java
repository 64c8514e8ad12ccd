/*
 * Negative-button handler for the create-challenge image picker dialog; it dismisses the dialog
 * the framework passes to onClick.
 */
package com.elvivik.paleochallenge.fragments;

import android.content.DialogInterface;

/**
 * Closes the dialog without touching the owner fragment's state.
 */
class CancelImagePickerListener implements DialogInterface.OnClickListener
{
    final CreateChallengeFragment owner;

    CancelImagePickerListener(CreateChallengeFragment f)
    {
        owner = f;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.dismiss();
    }
}
