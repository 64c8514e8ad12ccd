/*
 * Animation step for SnapTouchListener. Each run advances the owner's Scroller, moves the
 * ScrollView to the current y, and reposts itself on the view until the scroll finishes.
 */
package com.elvivik.paleochallenge.customViews;

class ScrollRunnable implements Runnable {
    ScrollRunnable(SnapTouchListener snapTouchListener) {
        owner = snapTouchListener;
    }

    final SnapTouchListener owner;

    @Override
    public void run() {
        owner.scroller.computeScrollOffset();
        owner.scrollView.scrollTo(0, owner.scroller.getCurrY());
        if (!owner.scroller.isFinished()) {
            owner.scrollView.post(this);
        }
    }
}
