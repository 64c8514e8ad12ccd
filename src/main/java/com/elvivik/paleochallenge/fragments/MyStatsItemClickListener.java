/*
 * Opens page 19 when a stats row is tapped. It passes the tapped position as "type" and the
 * fragment's slot position as "startFromKey", so the fragment's challenge must already be set.
 */
package com.elvivik.paleochallenge.fragments;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.elvivik.paleochallenge.callbacks.MainCallbacks;

class MyStatsItemClickListener implements AdapterView.OnItemClickListener {
    final MyStatsFragment fragment;

    MyStatsItemClickListener(MyStatsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Bundle data = new Bundle();
        data.putInt("type", position);
        data.putInt("startFromKey", fragment.challenge.getPosition());
        ((MainCallbacks) fragment.getActivity()).openPage(19, data);
    }
}
