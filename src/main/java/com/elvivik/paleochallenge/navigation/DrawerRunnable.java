package com.elvivik.paleochallenge.navigation;

/**
 * When run, calls fragment.drawerToggle.syncState(), so drawerToggle must already be set.
 */
class DrawerRunnable implements Runnable {
    final PCNavigationDrawerFrag fragment;
    DrawerRunnable(PCNavigationDrawerFrag frag) {
        fragment = frag;
    }

    @Override public void run () {
        fragment.drawerToggle.syncState();

    }
}
