package com.elvivik.paleochallenge.callbacks;

/**
 * Receives page index changes and paired notifications for the start and end of a load.
 */
public interface PageListener {
    public void onPageScrolled(int page);
    public void onPageSelected(int page);
    public void onLoadStart();
    public void onLoadEnd();
}
