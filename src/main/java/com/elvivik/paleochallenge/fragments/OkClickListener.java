/*
 * On a dialog button press, submits the challenge through CreateChallengeFragment and then
 * dismisses the dialog.
 */
package com.elvivik.paleochallenge.fragments;

import android.content.DialogInterface;

class OkClickListener implements DialogInterface.OnClickListener
{
    final CreateChallengeFragment owner;

    OkClickListener(CreateChallengeFragment f)
    {
        owner = f;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i)
    {
        owner.submitChallenge();
        dialogInterface.dismiss();
    }
}
