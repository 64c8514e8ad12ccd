/*
 * Draws one dot per page in a row or column, with the current page's dot in yellow and the others
 * in white. configure or configureSimple set the count, the cross-axis offset, the radius and the
 * orientation. setCurrentPage redraws at once, while setVisible only takes effect on the next
 * draw.
 */
package com.elvivik.paleochallenge.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PCPageIndicatorView extends View {

    private int pageCount;
    private int radius;
    private int offset;
    /**
     * Counts from 1: dot i is highlighted when i equals currentPage - 1, so the 0 set by
     * configureSimple highlights no dot.
     */
    private int currentPage;
    private boolean horizontal;
    private Paint paint;
    private boolean visible = true;

    public PCPageIndicatorView(final Context context) {
        super(context);
    }

    public PCPageIndicatorView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setAntiAlias(true);
    }

    public void configure(int pageCount, int offset, int radius, int currentPage, boolean horizontal) {
        this.pageCount = pageCount;
        this.offset = offset;
        this.radius = radius;
        this.currentPage = currentPage;
        this.horizontal = horizontal;
    }

    public void configureSimple(int pageCount, int offset, int radius, boolean horizontal) {
        configure(pageCount, offset, radius, 0, horizontal);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (visible) {
            for(int i = 0; i < pageCount; i++) {
                int first = radius;
                // Dot centres start one radius in and are three radii apart, leaving a gap of one
                // radius between dots. Example: radius 5 gives centres 5, 20 and 35.
                int facing = first + (3 * radius) * i;

                if (i == currentPage - 1) {
                    paint.setColor(Color.YELLOW);
                } else {
                    paint.setColor(Color.WHITE);
                }

                // offset is the fixed coordinate across the row or column.
                if (horizontal) {
                    canvas.drawCircle(facing, offset, radius, paint);
                } else {
                    canvas.drawCircle(offset, facing, radius, paint);
                }
            }
        }
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;

        invalidate();
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

}
