/*
 * Callback that TabController invokes after a tab has been shown.
 */
package com.elvivik.paleochallenge.navigation;

import com.elvivik.paleochallenge.utils.TabInfo;

public abstract interface TabChangeListener {
    void onTabShown(TabInfo tab);
}
