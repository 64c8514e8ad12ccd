/*
 * Holds the label, info-button and expand-indicator views of one food plan list row, together with
 * the FoodPlanListAdapter that owns it.
 */
package com.elvivik.paleochallenge.fragments;

import android.widget.ImageView;

import com.elvivik.paleochallenge.customViews.PCTextView;

class ImageItemHolder
{
    final FoodPlanListAdapter parent;

    public PCTextView labelView;
    public ImageView infoButton;
    public ImageView expandIndicator;

    ImageItemHolder(final FoodPlanListAdapter parentObj)
    {
        super();
        parent = parentObj;
    }
}
