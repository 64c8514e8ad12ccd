/*
 * Holds one team row's views, found once when the row is inflated and reused from the row tag
 * after that.
 */
package com.elvivik.paleochallenge.fragments;

import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.elvivik.paleochallenge.customViews.PCTextView;

class TeamViewHolder {

    final TeamListAdapter adapter;

    public PCTextView nameText;
    public ImageView crossIcon;
    public ImageView arrowIcon;
    public RelativeLayout containerLayout;

    TeamViewHolder(TeamListAdapter parent){
        adapter = parent;
    }
}
