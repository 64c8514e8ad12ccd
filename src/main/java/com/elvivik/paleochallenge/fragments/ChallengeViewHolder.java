package com.elvivik.paleochallenge.fragments;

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
    final ChallengeListAdapter adapter;
    
    ChallengeViewHolder(ChallengeListAdapter adapter) {
        this.adapter = adapter;
    }
}
