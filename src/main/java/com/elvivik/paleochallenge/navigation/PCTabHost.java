/*
 * Plain FragmentTabHost subclass that exposes the two standard constructors and adds no behaviour.
 */
package com.elvivik.paleochallenge.navigation;

import android.content.Context;
import android.support.v4.app.FragmentTabHost;
import android.util.AttributeSet;

public class PCTabHost extends FragmentTabHost {

    public PCTabHost(Context context) {
        super(context);
    }

    public PCTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
