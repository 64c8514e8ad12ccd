/*
 * Callback that SnapTouchListener fires when a snap lands on a different page index.
 */
package com.elvivik.paleochallenge.customViews;

public interface OnPageSnapListener {
    void onPageChanged(int oldPosition, int newPosition);
}
