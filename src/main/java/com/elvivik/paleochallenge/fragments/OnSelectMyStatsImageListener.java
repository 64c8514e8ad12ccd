/*
 * Host callback that starts a gallery pick; index 1 is the before slot and 2 the after slot.
 */
package com.elvivik.paleochallenge.fragments;

public interface OnSelectMyStatsImageListener {
    public void browseGallery(int index);
}
