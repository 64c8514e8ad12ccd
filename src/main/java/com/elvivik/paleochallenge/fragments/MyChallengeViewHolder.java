/*
 * Holds the views of one MyChallengesAdapter row. The constructor fills them once, so the adapter
 * can reach them without looking each view up again.
 */
package com.elvivik.paleochallenge.fragments;

import android.widget.RelativeLayout;

import com.elvivik.paleochallenge.customViews.PCButtonView;
import com.elvivik.paleochallenge.customViews.PCTextView;

// Row views of MyChallengesAdapter.
class MyChallengeViewHolder {
    /**
     * Reference to the adapter that built this holder. The view fields are public and not final,
     * so they can be reassigned.
     */
    final MyChallengesAdapter adapter;
    public PCTextView nameView;
    public PCTextView startDateView;
    public PCButtonView viewButton;
    public RelativeLayout titleLayout;
    public PCTextView titleTextView;

    MyChallengeViewHolder(MyChallengesAdapter adapter, PCTextView nameView, PCTextView startDateView,
            PCButtonView viewButton, RelativeLayout titleLayout, PCTextView titleTextView) {
        this.adapter = adapter;
        this.nameView = nameView;
        this.startDateView = startDateView;
        this.viewButton = viewButton;
        this.titleLayout = titleLayout;
        this.titleTextView = titleTextView;
    }
}
