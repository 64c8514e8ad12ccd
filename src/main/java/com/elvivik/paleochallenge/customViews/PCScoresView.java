/*
 * Draws a horizontal line at lineY with one white circle per score, each sized against the highest
 * score and labelled with its value. setData must run before drawing or measuring, because both
 * read scores and itemWidth. Each onDraw also rebuilds columns with every score's position, rank
 * and bar height. onMeasure makes the view square and at least as wide as the parent's measure
 * allows.
 */
package com.elvivik.paleochallenge.customViews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.utils.ImageUtils;

public class PCScoresView extends View {
    private int[] scores;
    /**
     * minWidth is written by onMeasure and read by onDraw to stretch the line.
     */
    private int itemWidth, lineY, minWidth, circleRadius;
    ScoreColumn[] columns;
    private Paint linePaint;

    public PCScoresView(Context context, AttributeSet attrs) {
        super(context, attrs);

        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setColor(context.getResources().getColor(R.color.light_white_alpha));
        linePaint.setStrokeWidth(ImageUtils.dpToPx(context, 3));

        // Base circle radius: used for zero scores and as the size that larger scores grow from.
        circleRadius = ImageUtils.dpToPx(context, 7);

        setWillNotDraw(false);
    }

    /**
     * Sets up the same line paint and circle radius as the attribute constructor.
     */
    public PCScoresView(Context context) {
        this(context, null);
    }

    /**
     * Returns {max, min}, and empty input gives {0, 0}. Example: {3, 8, 5} yields {8, 3}.
     */
    private int[] getMaxAndMin(int[] scores) {
        int[] result = new int[2];
        if (scores.length < 1) {
            result[0] = 0;
            result[1] = 0;
        } else if (scores.length < 2) {
            result[0] = scores[0];
            result[1] = scores[0];
        } else {
            int max = scores[0];
            for (int i = 0; i < scores.length; i++) {
                if (scores[i] > max) max = scores[i];
            }
            result[0] = max;
            int min = scores[0];
            for (int i = 0; i < scores.length; i++) {
                if (scores[i] < min) min = scores[i];
            }
            result[1] = min;
        }
        return result;
    }

    public void setData(int lineY, DisplayMetrics metrics, int[] scores) {
        // Spacing per score is 1.5 times lineY, truncated: lineY 50 gives itemWidth 75.
        this.itemWidth = (int)(lineY * 1.5);
        this.lineY = lineY;
        this.scores = scores;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int left = itemWidth;
        // The line ends at the last circle's centre, itemWidth times the count, unless minWidth is
        // wider: 4 scores at 75 end at 300.
        int right = itemWidth * scores.length;
        if (right < minWidth)
            right = minWidth;
        canvas.drawLine(itemWidth, lineY, right, lineY, linePaint);
        int maxScore = getMaxAndMin(scores)[0];
        Typeface font = Typeface.createFromAsset(getContext().getAssets(), "fonts/HelveticaNeueLTStd_Lt.ttf");

        columns = new ScoreColumn[scores.length];

        for (int i = 0; i < scores.length; i++) {
            Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            barPaint.setColor(Color.WHITE);
            barPaint.setStyle(Paint.Style.FILL);
            // Half an itemWidth scaled by score/max, plus circleRadius: with itemWidth 75, radius
            // 7 and score 4 of max 8, this gives (int)18.75 + 7 = 25.
            int barHeight = (int)((0.5*itemWidth)*((float)scores[i]/(float)maxScore)) + circleRadius;

            // Grows linearly from circleRadius to itemWidth/2 at the max score: the same numbers
            // give 7 + (37 - 7) * 0.5 = 22.
            float radius = circleRadius + (float)((itemWidth/2)-circleRadius) * ((float)scores[i]/(float)maxScore);
            if (scores[i] >= 0) {
                if (scores[i] == 0)
                    radius = circleRadius;
                canvas.drawCircle(left, lineY, radius, barPaint);

                //Score text
                Paint mPaint=new Paint();
                mPaint.setColor(Color.BLACK);
                mPaint.setAntiAlias(true);
                mPaint.setTextAlign(Paint.Align.CENTER);
                mPaint.setTextSize(ImageUtils.dpToPx(getContext(), 10));
                mPaint.setTypeface(font);
                Rect bounds = new Rect();
                mPaint.getTextBounds("" + scores[i], 0, ("" + scores[i]).length(), bounds);
                // Lowering the baseline by half the text height centres the digits vertically on
                // the line.
                canvas.drawText(""+scores[i], left, lineY + (bounds.bottom - bounds.top)/2, mPaint);
            } else {
                canvas.drawCircle(left, lineY, circleRadius/2, barPaint);
            }

            // left advances first, so column i records the x of the next circle, one itemWidth to
            // the right of circle i.
            left += itemWidth;
            columns[i] = new ScoreColumn(this);
            columns[i].setLeft(left);
            columns[i].setWidth(itemWidth);
            columns[i].setRank(i+1);
            columns[i].setScore(scores[i]);
            columns[i].setBarHeight(barHeight);
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        int width;

        //Measure Width
        if (wSpecMode == MeasureSpec.EXACTLY) {
            //Must be this size
            width = wSpecSize;
        } else if (wSpecMode == MeasureSpec.AT_MOST) {
            //Can't be bigger than...
            width = Math.min(100, wSpecSize);
        } else {
            //Be whatever you want
            width = 100;
        }
        // Takes the exact size, at most 100 under AT_MOST, or else 100. onDraw reuses this value
        // as the minimum line end.
        minWidth = width;

        if (hSpecMode == MeasureSpec.AT_MOST) {
            Math.min(100, hSpecSize);
        }

        // One itemWidth of margin plus one per score: 4 scores at 75 want 375. This is raised to
        // minWidth if smaller, and height is set equal to width.
        width = itemWidth * (scores.length+1);

        if(width < minWidth) {
            width = minWidth;
        }

        //MUST CALL THIS
        setMeasuredDimension(width, width);
    }

}
