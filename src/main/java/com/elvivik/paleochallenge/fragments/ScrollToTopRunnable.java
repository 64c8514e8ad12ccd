/*
 * Scrolls ChallengeStatsFragment's scroll view to the top padding of its content layout.
 */
package com.elvivik.paleochallenge.fragments;

class ScrollToTopRunnable implements Runnable
{
    final ChallengeStatsFragment owner;

    ScrollToTopRunnable(ChallengeStatsFragment f)
    {
        owner = f;
    }

    public void run()
    {
        owner.scrollView.scrollTo(0, owner.contentLayout.getPaddingTop());
    }
}
