/*
 * Drawer toggle for PCNavigationDrawerFrag's layout: opening and closing rebuild the activity's
 * options menu, and the home menu item opens or closes the right-hand drawer. It reads
 * drawerLayout, drawerLearned and isAdded from the fragment, so the fragment's drawer layout must
 * be set before menu items arrive.
 */
package com.elvivik.paleochallenge.navigation;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;

class DrawerToggle extends ActionBarDrawerToggle {
    final PCNavigationDrawerFrag fragment;
    DrawerToggle(PCNavigationDrawerFrag frag,
                 Activity activity,
                 DrawerLayout drawerLayout,
                 int drawerImageRes,
                 int openDrawerContentDescRes,
                 int closeDrawerContentDescRes) {
        super(activity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
        fragment = frag;
    }

    /**
     * Nothing runs past the superclass call while fragment.isAdded() is false. The first call persists
     * navigation_drawer_learned, so it survives restarts.
     */
    @Override public void onDrawerOpened(View drawerView) {
        super.onDrawerOpened(drawerView);

        if (!fragment.isAdded()) {
            return;
        }

        if (!fragment.drawerLearned) {
            // The in-memory flag is set first, so later opens skip the preference write.
            fragment.drawerLearned = true;
            SharedPreferences sp = PreferenceManager
                    .getDefaultSharedPreferences(fragment.getActivity());
            sp.edit().putBoolean("navigation_drawer_learned", true).apply();
        }

        // Rebuilding the menu lets it match the drawer now being open.
        fragment.getActivity().invalidateOptionsMenu();
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if(item != null && item.getItemId() == android.R.id.home) {
            if (fragment.drawerLayout.isDrawerOpen(Gravity.RIGHT))
                fragment.drawerLayout.closeDrawer(Gravity.RIGHT);
            else
                fragment.drawerLayout.openDrawer(Gravity.RIGHT);
        }
        // Returning false for every item, without calling the superclass, leaves the press
        // unconsumed for the caller.
        return false;
    }

    @Override public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        // Same guard as on open, since a detached fragment has no activity to rebuild a menu for.
        if (!fragment.isAdded()) {
            return;
        }

        fragment.getActivity().invalidateOptionsMenu();
    }
}
