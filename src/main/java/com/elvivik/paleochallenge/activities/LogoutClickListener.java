package com.elvivik.paleochallenge.activities;

import android.content.DialogInterface;

import com.elvivik.paleochallenge.fragments.HomeFragment;
import com.elvivik.paleochallenge.utils.ChallengeManager;
import com.elvivik.paleochallenge.utils.TabInfo;

class LogoutClickListener implements DialogInterface.OnClickListener {
    final PCParentActivity activity;

    LogoutClickListener(PCParentActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
    	// User data is cleared first so the drawer refresh and HomeFragment's logout handling both
    	// see the logged-out state; then page 7 opens. A Home fragment that was left is no longer
    	// added, and page 7 makes a new one that starts logged out.
    	ChallengeManager.getInstance().resetUserData();
    	activity.navigationDrawer.refresh();
    	HomeFragment homeFragment = (HomeFragment)((TabInfo)activity.navigator.getTabs().get(HomeFragment.class.getName())).fragment;
    	if (homeFragment.isAdded())
    		homeFragment.handleResult("logout");
    	activity.navigator.openTab(7, null);
    	dialog.dismiss();
    }
}
