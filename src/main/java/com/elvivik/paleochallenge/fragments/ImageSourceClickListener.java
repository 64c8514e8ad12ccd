/*
 * Item handler for the photo-source dialog, for the slot given in id. Position 0 starts a gallery
 * pick through the host's browseGallery, and position 1 starts a photo through takePhoto. It then
 * stores the slot in selectedImageIndex, so handleResult knows which view the result belongs to.
 */
package com.elvivik.paleochallenge.fragments;

import android.content.DialogInterface;

class ImageSourceClickListener implements DialogInterface.OnClickListener {

    ImageSourceClickListener(EditMyStatsFragment fragment, int id) {
        this.fragment = fragment;
        this.id = id;
    }

    final EditMyStatsFragment fragment;
    final int id;
    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case 0:
                // The before slot passes 1 to the gallery but 3 to the camera; the after slot
                // passes 2 to both.
                if(id == 1) {//before
                    fragment.selectListener.browseGallery(1);
                    fragment.selectedImageIndex = 1;
                } else {
                    fragment.selectListener.browseGallery(2);
                    fragment.selectedImageIndex = 2;
                }
                dialog.dismiss();
                break;
            case 1:
                if(id == 1) {//before
                    fragment.photoListener.takePhoto(3);
                    fragment.selectedImageIndex = 1;
                } else {
                    fragment.photoListener.takePhoto(2);
                    fragment.selectedImageIndex = 2;
                }

                dialog.dismiss();
                break;
        }
    }
}
