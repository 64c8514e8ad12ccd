/*
 * Reacts to pager page changes for LandingFragment: it refreshes the page currentFragment reports,
 * keeps the activity's tab selection in step in section 1 and moves the dot indicator.
 */
package com.elvivik.paleochallenge.navigation;

import android.support.v4.view.ViewPager;

import com.elvivik.paleochallenge.callbacks.FragmentFactory;
import com.elvivik.paleochallenge.callbacks.MainCallbacks;

class LandingPageListener implements ViewPager.OnPageChangeListener {
    final LandingFragment landing;
    LandingPageListener(LandingFragment frag) {
        landing = frag;
    }

    @Override
    public void onPageSelected(int position) {
        // currentFragment is null for a page not yet in the cache, and refresh is skipped then.
        if (landing.currentFragment() != null) {
            ((FragmentFactory) landing.currentFragment()).refresh();
        }
        if (landing.section == 1) {
            // Any page but the first selects tab 0; the first restores the navigator's current
            // tab's navBarMode.
            if (position != 0) {
                ((MainCallbacks) landing.getActivity()).selectTab(0);
            } else {
                ((MainCallbacks) landing.getActivity()).selectTab(((MainCallbacks) landing.getActivity())
                        .getNavigator().getCurrentTab().navBarMode);
            }
        }
        landing.updatePageIndicator(position);
    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }
}
