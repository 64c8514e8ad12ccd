package com.elvivik.paleochallenge.utils;

import android.os.Bundle;
import android.support.v4.app.Fragment;

public class TabInfo {

    public String     title;
    public String     name;
    public Class      fragmentClass;
    public Fragment   fragment;
    public Bundle     arguments;
    public boolean    keepAlive;
    public int        backTabIndex;
    public int        navBarMode;
    public int        tabIndex;

    /**
     * A null keepAlive throws NullPointerException when it is unboxed. fragment and tabIndex
     * are not set here and start as null and 0.
     */
    public TabInfo(String name, Class fragmentClass, Bundle arguments, Boolean keepAlive, int backTabIndex, int navBarMode, String title) {
        this.name = name;
        this.fragmentClass = fragmentClass;
        this.arguments = arguments;
        this.keepAlive = keepAlive;
        this.backTabIndex = backTabIndex;
        this.navBarMode = navBarMode;
        this.title = title;
    }
}
