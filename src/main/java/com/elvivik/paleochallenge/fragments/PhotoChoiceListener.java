package com.elvivik.paleochallenge.fragments;

import android.content.DialogInterface;

/**
 * which is the item index from showPhotoDialog. Gallery calls onLoadEnd() and camera calls
 * onPageSelected(1); other values do nothing.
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
                owner.photoListener.onLoadEnd();
                dialog.dismiss();
                break;

            case 1:
                owner.photoListener.onPageSelected(1);
                dialog.dismiss();
                break;
            default:
                break;
        }
    }
}
