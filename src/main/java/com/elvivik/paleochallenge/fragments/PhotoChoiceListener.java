package com.elvivik.paleochallenge.fragments;

import android.content.DialogInterface;

/**
 * which is the item index from showPhotoDialog. Gallery calls pickAccountPicture() and camera
 * calls takeAccountPicture(1); other values do nothing.
 */
class PhotoChoiceListener implements DialogInterface.OnClickListener {
    final SettingsFragment owner;

    PhotoChoiceListener(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                owner.photoListener.pickAccountPicture();
                dialog.dismiss();
                break;

            case 1:
                owner.photoListener.takeAccountPicture(1);
                dialog.dismiss();
                break;
            default:
                break;
        }
    }
}
