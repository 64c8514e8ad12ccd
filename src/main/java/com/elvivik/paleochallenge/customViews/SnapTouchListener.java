/*
 * Snaps a vertical ScrollView to whole pages, each one viewport tall and offset by the content's
 * top padding. When the finger lifts, it picks the nearest page and reports a change to the
 * listener. It then animates there with an overshooting Scroller stepped by ScrollRunnable.
 */
package com.elvivik.paleochallenge.customViews;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ScrollView;
import android.widget.Scroller;

public class SnapTouchListener implements View.OnTouchListener {
    private int currentPage = 0;
    ScrollView scrollView;
    private ViewGroup content;
    Scroller scroller;
    private OnPageSnapListener listener;

    private Runnable snapRunnable;

    public SnapTouchListener(ScrollView scrollView, ViewGroup content) {
        this.scrollView = scrollView;
        this.content = content;
        scroller = new Scroller(this.scrollView.getContext(), new OvershootInterpolator());
        snapRunnable = new ScrollRunnable(this);
    }

    public void setListener(OnPageSnapListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch first stops a running snap, so the finger takes over.
        scroller.forceFinished(true);
        scrollView.removeCallbacks(snapRunnable);

        if (event.getAction() == MotionEvent.ACTION_UP) {
            int height = scrollView.getHeight();
            int paddingTop = content.getPaddingTop();
            int paddingBottom = content.getPaddingBottom();
            int scrollHeight = content.getHeight() - paddingBottom - height;

            int scroll = scrollView.getScrollY();
            // Adding half a viewport rounds to the nearest page: height 1000, padding 0 and scroll
            // 1600 give page 2.
            int page = (scroll + height / 2 - paddingTop) / height;
            if (currentPage != page) {
                // Called without a null check, so setListener must run before a page can change.
                listener.onPageChanged(currentPage, page);
            }
            currentPage = page;
            page = paddingTop + height * page;
            // Clamped between the top padding and the last scrollable offset.
            page = Math.min(scrollHeight, page);
            page = Math.max(paddingTop, page);
            scroller.startScroll(0, scroll, 0, page - scroll, 500);

            scrollView.post(snapRunnable);
            return true;
        }
        return false;
    }
}
