/*
 * Holds the child views of one list row so adapters bind data without repeated view lookups. The
 * first constructor serves ChallengeListAdapter, whose getView fills the name, type, format, start
 * and button fields after inflating. The second fills the title, info, button and title-bar fields
 * in one call.
 */
package com.elvivik.paleochallenge.fragments;

import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.elvivik.paleochallenge.customViews.PCButtonView;
import com.elvivik.paleochallenge.customViews.PCTextView;

class ChallengeViewHolder {
    public PCTextView nameTV;
    public PCTextView typeTV;
    public PCTextView typeLabelTV;
    public PCTextView formatTV;
    public PCTextView startTV;
    public PCTextView startLabelTV;
    public PCButtonView viewButton;
    /**
     * Null for holders built with the second constructor, which leaves the ChallengeListAdapter
     * fields unset.
     */
    final ChallengeListAdapter adapter;
    public PCTextView titleView;
    public PCTextView infoView;
    public ImageButton editButton;
    public ImageButton removeButton;
    public ImageButton openButton;
    public RelativeLayout titleBarLayout;
    public PCTextView titleBarText;
    
    ChallengeViewHolder(ChallengeListAdapter adapter) {
        this.adapter = adapter;
    }

    // Row views of ChallengeAdapter (edit challenges list); openButton is the admin edit button.
    ChallengeViewHolder(ChallengeAdapter owner, PCTextView titleView, PCTextView infoView, ImageButton editButton,
            ImageButton removeButton, ImageButton openButton, RelativeLayout titleBarLayout, PCTextView titleBarText) {
        this.adapter = null;
        this.titleView = titleView;
        this.infoView = infoView;
        this.editButton = editButton;
        this.removeButton = removeButton;
        this.openButton = openButton;
        this.titleBarLayout = titleBarLayout;
        this.titleBarText = titleBarText;
    }
}
