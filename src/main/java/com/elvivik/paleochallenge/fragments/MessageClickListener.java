/*
 * Handles taps on a message row's view button by turning the row into a day value and opening page
 * 12 with it as "type".
 */
package com.elvivik.paleochallenge.fragments;

import android.os.Bundle;
import android.view.View;

import com.elvivik.paleochallenge.callbacks.MainCallbacks;

class MessageClickListener implements View.OnClickListener {
    final MessagesAdapter adapter;

    MessageClickListener(MessagesAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View view) {
        // The adapter set the button id to the row position, so it indexes dayOffsets. Offsets of
        // zero or more move up by one and negatives pass through unchanged: 0 becomes 1, while -3
        // stays -3.
        int dayGap = (Integer) adapter.fragment.dayOffsets.get(view.getId());
        if (dayGap >= 0) {
            dayGap = dayGap + 1;
        }

        Bundle data = new Bundle();
        data.putInt("type", dayGap);
        ((MainCallbacks) adapter.fragment.getActivity()).openPage(12, data);
    }
}
