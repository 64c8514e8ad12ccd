package com.elvivik.paleochallenge.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class TabInfo {

    public String     tag;
    public String     name;
    public Class      fragmentClass;
    public Fragment   fragment;
    public Bundle     arguments;
    public boolean    keepAlive;
    public int        titleResId;
    public int        iconResId;
    public int        containerId;

    /**
     * A null keepAlive throws NullPointerException when it is unboxed. fragment and containerId
     * are not set here and start as null and 0.
     */
    public TabInfo(String name, Class fragmentClass, Bundle arguments, Boolean keepAlive, int titleResId, int iconResId, String tag) {
        this.name = name;
        this.fragmentClass = fragmentClass;
        this.arguments = arguments;
        this.keepAlive = keepAlive;
        this.titleResId = titleResId;
        this.iconResId = iconResId;
        this.tag = tag;
    }
}
