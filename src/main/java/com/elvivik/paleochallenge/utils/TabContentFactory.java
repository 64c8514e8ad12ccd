/*
 * Gives TabHost a new, empty View for every tab, built on the context passed at construction. The
 * tag is not used.
 */
package com.elvivik.paleochallenge.utils;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

/**
 * Gives each tab an empty view; the tab's fragment supplies the real content.
 */
public class TabContentFactory implements TabHost.TabContentFactory {
    private final Context context;

    public TabContentFactory(Context context) {
        this.context = context;
    }

    @Override
    public View createTabContent(String tag) {
        // A new View on each call, so no two tabs share a view.
        return new View(context);
    }
}
