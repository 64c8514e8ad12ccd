/*
 * Holds the two text views of one history row so a recycled row can skip the lookups; it is stored
 * as the row's tag.
 */
package com.elvivik.paleochallenge.fragments;

import com.elvivik.paleochallenge.customViews.PCTextView;

class HistoryItemHolder
{
    final HistoryAdapter parent;

    public PCTextView challengeTypeView;
    public PCTextView startDateView;

    HistoryItemHolder(final HistoryAdapter parentObj)
    {
        super();
        parent = parentObj;
    }
}
