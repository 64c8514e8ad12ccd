/*
 * Image view that draws a red circular badge with centred white text over its image. setValStr
 * stores the text and also makes every later draw call requestLayout, until reset clears the flag.
 * setValStrNoValidation only redraws. The circle's radius is half of the width set through
 * setTextW, but never less than 10dp.
 */
package com.elvivik.paleochallenge.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.utils.ImageUtils;

public class PCBadgeView extends ImageView {
    private String valStr;
    private boolean needsValidation;
    /**
     * Stays -1 until setTextW is called, so the radius falls back to the 10dp minimum.
     */
    private int textW = -1;

    public PCBadgeView(Context context) {
        super(context);

        reset();
    }

    public PCBadgeView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        reset();
    }

    public PCBadgeView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);

        reset();
    }

    public void reset() {
        valStr = "";
        needsValidation = false;
    }

    public int getTextW() {
        return textW;
    }

    public String getValStr() {
        return valStr;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Only null skips the badge; the empty string set by reset still draws an empty circle.
        if (valStr != null) {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/HelveticaNeueLTStd_Md" + ".ttf");

            Paint circlePaint = new Paint();
            circlePaint.setAntiAlias(true);
            circlePaint.setColor(getResources().getColor(R.color.badge_red));

            Paint textPaint = new Paint();
            textPaint.setAntiAlias(true);
            textPaint.setColor(Color.WHITE);
            textPaint.setTextAlign(Paint.Align.CENTER);
            textPaint.setTextSize(ImageUtils.dpToPx(getContext(), 12));
            textPaint.setTypeface(tf);

            Rect textRect = new Rect();
            textPaint.getTextBounds(valStr, 0, valStr.length(), textRect);

            int radius = getTextW() / 2;
            int minRadius = ImageUtils.dpToPx(getContext(), 10);
            if (radius < minRadius)
                radius = minRadius;
            // Both centre coordinates use getWidth(), so the circle sits at the vertical middle
            // only in a square view.
            canvas.drawCircle(getWidth() / 2, getWidth() / 2, radius, circlePaint);
            // The baseline is (width + text height) / 2, which centres the text vertically.
            // Example: width 40 and text height 12 give baseline 26, so the text spans 14 to 26
            // around the centre at 20.
            canvas.drawText(valStr, getWidth() / 2, (getWidth() + (textRect.bottom - textRect.top)) / 2, textPaint);
        }

        if (needsValidation) {
            requestLayout();
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setTextW(int textW) {
        this.textW = textW;
    }

    public void setValStr(String valStr) {
        this.valStr = valStr;

        needsValidation = true;

        invalidate();
    }

    public void setValStrNoValidation(String valStr) {
        this.valStr = valStr;

        invalidate();
    }
}
