/*
 * Callback that receives the page number whenever the current item changes.
 */
package com.elvivik.paleochallenge.callbacks;

public interface IndexListener {

    public void onItemChanged(int page);
}
