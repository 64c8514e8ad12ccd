/*
 * Caches the views of one message list row, stored as the row's tag, so MessagesAdapter.getView
 * can bind data without repeated findViewById calls.
 */
package com.elvivik.paleochallenge.fragments;

import com.elvivik.paleochallenge.customViews.PCBadgeView;
import com.elvivik.paleochallenge.customViews.PCButtonView;
import com.elvivik.paleochallenge.customViews.PCTextView;

public class MessageViewHolder {
    final MessagesAdapter adapter;
    PCBadgeView badgeView;
    PCTextView titleView;
    PCTextView dateView;
    PCTextView commentsView;
    PCButtonView viewButton;

    public MessageViewHolder(MessagesAdapter adapter) {
        this.adapter = adapter;
    }
}
