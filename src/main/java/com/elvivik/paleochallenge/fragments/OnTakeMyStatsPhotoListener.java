/*
 * Host callback that starts taking a photo; it is called with 3 for the before slot and 2 for the
 * after slot.
 */
package com.elvivik.paleochallenge.fragments;

public interface OnTakeMyStatsPhotoListener {
    public void takePhoto(int index);
}
