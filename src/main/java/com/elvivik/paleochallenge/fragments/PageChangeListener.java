/*
 * Keeps ChallengeStatsFragment's page indicator in step with the snapping pager. Each snap sets
 * the indicator to the page after currentPage.
 */
package com.elvivik.paleochallenge.fragments;

import com.elvivik.paleochallenge.customViews.OnPageSnapListener;

class PageChangeListener implements OnPageSnapListener
{
    final ChallengeStatsFragment owner;

    PageChangeListener(ChallengeStatsFragment f)
    {
        owner = f;
    }

    @Override
    public void onPageChanged(int page, int currentPage)
    {
        // The indicator gets currentPage plus one, so a snap to page 0 shows 1.
        owner.pageIndicator.setCurrentPage(currentPage + 1);
    }
}
