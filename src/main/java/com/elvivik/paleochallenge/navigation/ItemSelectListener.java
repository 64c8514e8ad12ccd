/*
 * Single-method callback receiving the fragment index of a selected item.
 */
package com.elvivik.paleochallenge.navigation;

public interface ItemSelectListener {
    public void onItemSelected(int fragIndex);
}
