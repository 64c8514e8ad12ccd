package com.elvivik.paleochallenge.fragments;

import android.content.DialogInterface;

/**
 * Index 0 opens the gallery and index 1 the camera, each closing the dialog. Any other index does
 * nothing and leaves the dialog open.
 */
class DialogChoiceListener implements DialogInterface.OnClickListener
{
    final CreateChallengeFragment owner;

    DialogChoiceListener(CreateChallengeFragment f)
    {
        owner = f;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which)
    {
        switch (which)
        {
            case 0:
                owner.imageController.pickPicture();
                dialogInterface.dismiss();
                break;
            case 1:
                owner.imageController.takePicture(1);
                dialogInterface.dismiss();
                break;
            default:
                break;
        }
    }
}
