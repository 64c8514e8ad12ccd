/*
 * ViewPager whose constructors both use reflection to swap ViewPager's private mScroller field for
 * a FixedDurationScroller, so page transitions animate over a fixed time.
 */
package com.elvivik.paleochallenge.customViews;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.lang.reflect.Field;

public class PCViewPager extends ViewPager {

    public PCViewPager(Context context) {
        super(context);
        installScroller();
    }

    public PCViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        installScroller();
    }

    private void installScroller() {
        try {
            Field mScroller;
            // Depends on ViewPager declaring a field with this exact name. A failed lookup or set
            // is caught and only logged, leaving the stock scroller in place.
            mScroller = ViewPager.class.getDeclaredField("mScroller");
            mScroller.setAccessible(true);
            FixedDurationScroller scroller = new FixedDurationScroller(this, this.getContext());
            mScroller.set(this, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
