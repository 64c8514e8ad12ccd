/*
 * Holds the three text labels of one food plan list row, together with the FoodPlanListAdapter
 * that owns it.
 */
package com.elvivik.paleochallenge.fragments;

import com.elvivik.paleochallenge.customViews.PCTextView;

class TextItemHolder
{
    final FoodPlanListAdapter parent;

    public PCTextView firstLabel;
    public PCTextView secondLabel;
    public PCTextView thirdLabel;

    TextItemHolder(final FoodPlanListAdapter parentObj)
    {
        super();
        parent = parentObj;
    }
}
