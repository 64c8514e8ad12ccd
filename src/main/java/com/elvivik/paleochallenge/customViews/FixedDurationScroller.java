/*
 * A Scroller that eases out with a decelerating curve and runs every startScroll over 300 ms,
 * whatever duration the caller asks for. PCViewPager installs it so page changes settle at one
 * speed.
 */
package com.elvivik.paleochallenge.customViews;

import android.content.Context;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

public class FixedDurationScroller extends Scroller {
    final PCViewPager pager;

    public FixedDurationScroller(PCViewPager pcViewPager, Context context) {
        super(context, new DecelerateInterpolator());
        this.pager = pcViewPager;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // Ignore received duration, use fixed one instead
        super.startScroll(startX, startY, dx, dy, 300);
    }
}
