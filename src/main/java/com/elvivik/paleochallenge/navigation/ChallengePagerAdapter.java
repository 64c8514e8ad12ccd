/*
 * Supplies the landing pager's pages from LandingFragment's pages list and shares that fragment's
 * fragmentCache: getItem reuses a cached page or builds one through the Slot's factory class.
 * Because getItemPosition reports every page as gone, each notifyDataSetChanged rebuilds all
 * pages, so new page arguments reach fresh fragments once LandingFragment replaces the cache.
 */
package com.elvivik.paleochallenge.navigation;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import com.elvivik.paleochallenge.callbacks.FragmentFactory;
import com.elvivik.paleochallenge.model.Slot;

public class ChallengePagerAdapter extends FragmentStatePagerAdapter {
    final LandingFragment landing;
    public ChallengePagerAdapter(LandingFragment frag, FragmentManager fm) {
        super(fm);
        landing = frag;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes the pager drop and re-request each page on
        // notifyDataSetChanged instead of keeping old fragments.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int i) {
            try {

                if (landing.fragmentCache.get(i) == null) {

                    // The Slot's class must be both a Fragment and a FragmentFactory or the cast
                    // throws; only the two reflection exceptions are caught below, which print and
                    // make getItem return null.
                    FragmentFactory instance = (FragmentFactory) (Fragment) ((Slot) landing.pages.get(i)).getType()
                            .newInstance();
                    Fragment frag = instance.createFragment(landing.getActivity(), (Slot) landing.pages.get(i));
                    if (landing.pageArgs != null) {
                        frag.setArguments(landing.pageArgs);
                    }
                    // Caching by position means a destroyed page comes back as the same fragment
                    // object until the cache is replaced.
                    landing.fragmentCache.put(i, frag);
                    return frag;
                } else {
                    return (Fragment) landing.fragmentCache.get(i);
                }
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
            return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // The page's view is taken out of the pager before the superclass handles the fragment
        // itself.
        landing.viewPager.removeView(((Fragment) object).getView());
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return landing.pages.size();
    }

}
