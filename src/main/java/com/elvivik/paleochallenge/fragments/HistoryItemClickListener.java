/*
 * Handles a tap on a history row. The row's view id is its position in the fragment's
 * historyItems. The chosen challenge becomes the current, open challenge in ChallengeManager, and
 * then page 9 is opened with the landing tab's arguments.
 */
package com.elvivik.paleochallenge.fragments;

import android.os.Bundle;
import android.view.View;

import com.elvivik.paleochallenge.callbacks.MainCallbacks;
import com.elvivik.paleochallenge.model.Challenge;
import com.elvivik.paleochallenge.navigation.TabController;
import com.elvivik.paleochallenge.utils.ChallengeManager;
import com.elvivik.paleochallenge.utils.TabInfo;

import java.util.HashMap;

class HistoryItemClickListener implements View.OnClickListener
{
    final HistoryAdapter adapter;

    HistoryItemClickListener(final HistoryAdapter adapterObj)
    {
        super();
        adapter = adapterObj;
    }

    @Override
    public void onClick(View view)
    {
        // Depends on HistoryAdapter.getView having set the row id to its position.
        final Challenge selChallenge = (Challenge) adapter.fragment.historyItems.get(view.getId());
        final ChallengeManager challengeMngr = ChallengeManager.getInstance();
        // The active challenge id is taken from the challenge's type.
        challengeMngr.setActiveChallengeId(selChallenge.getType());
        selChallenge.setOpen(true);

        challengeMngr.getUserData().setCurrent(selChallenge);

        final MainCallbacks myMainActivity = (MainCallbacks)adapter.fragment.getActivity();
        final TabController navController = myMainActivity.getNavigator();
        HashMap tabTracker = navController.getTabs();
        final TabInfo landingPageTabInfo = (TabInfo) tabTracker.get(TabController.landingPageTag);
        // This is the landing tab's own stored Bundle, so the -1 put here stays in that TabInfo
        // after the page opens.
        final Bundle landingArgs = landingPageTabInfo.arguments;
        landingArgs.putInt("startFromKey", -1);

        myMainActivity.openPage(9, landingArgs);
    }
};
