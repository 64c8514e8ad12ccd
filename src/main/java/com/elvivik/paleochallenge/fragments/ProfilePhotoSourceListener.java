/*
 * Item handler for the account form's photo-source list. Index 0 asks the fragment's listener for
 * a gallery pick and index 1 for a camera capture with type 1; any other index does nothing.
 */
package com.elvivik.paleochallenge.fragments;

import android.content.DialogInterface;

class ProfilePhotoSourceListener implements DialogInterface.OnClickListener {
    final AccountFormFragment fragment;
    
    ProfilePhotoSourceListener(AccountFormFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                fragment.listener.pickAccountPicture();
                dialog.dismiss();
                break;

            case 1:
                fragment.listener.takeAccountPicture(1);
                dialog.dismiss();
                break;
        }
    }
}
