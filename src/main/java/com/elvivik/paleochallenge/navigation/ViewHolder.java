package com.elvivik.paleochallenge.navigation;

import android.widget.ImageView;

import com.elvivik.paleochallenge.customViews.PCTextView;

/**
 * Caches one drawer row's views. fragIndex holds the fragment index set by DrawerAdapter, not the
 * list row.
 */
public class ViewHolder {
    final DrawerAdapter adapter;
    PCTextView titleView;
    ImageView iconView;
    private int fragIndex;

    public ViewHolder(DrawerAdapter adapter, PCTextView titleView, ImageView iconView) {
        this.adapter = adapter;
        this.titleView = titleView;
        this.iconView = iconView;
    }

    public int getFragIndex() {
        return fragIndex;
    }

    public void setFragIndex(int fragIndex) {
        this.fragIndex = fragIndex;
    }
}
