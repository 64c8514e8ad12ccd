package com.elvivik.paleochallenge.navigation;

import com.elvivik.paleochallenge.utils.TabInfo;

public abstract interface TabChangeListener {
    void onTabChanged2(TabInfo tab);
}
