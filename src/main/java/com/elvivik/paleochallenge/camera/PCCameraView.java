/*
 * Draws over the camera preview. setupRect works out a square frame from the display metrics and
 * requests a redraw, and onDraw darkens the bands above and below the frame and outlines it in
 * white. Until setupRect has run with non-null metrics, the frame stays null.
 */
package com.elvivik.paleochallenge.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * Viewfinder overlay of the capture screen. It marks the centred square that processPicture keeps
 * when cropping: as wide as the screen, in the middle of its height. With null metrics (no
 * cropping) it draws nothing.
 */
public class PCCameraView extends View {
    private Rect frame;
    private final Paint paint = new Paint();

    public PCCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setupRect(DisplayMetrics metrics) {
        if (metrics != null) {
            // The offset centres the square vertically. On a 1080x1920 display, top =
            // (1920-1080)/2 = 420, so the frame spans rows 420 to 1500. If the width exceeds the
            // height, the offset is negative.
            int top = (metrics.heightPixels - metrics.widthPixels) / 2;
            frame = new Rect(0, top, metrics.widthPixels, top + metrics.widthPixels);
        }
        // With null metrics the previous frame is kept and only the redraw happens.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (frame == null) {
            return;
        }
        // shade what the crop drops, above and below the square
        paint.setStyle(Paint.Style.FILL);
        // ARGB black with alpha 0x88 of 0xFF, about half opacity.
        paint.setColor(0x88000000);
        canvas.drawRect(0, 0, getWidth(), frame.top, paint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), paint);
        paint.setStyle(Paint.Style.STROKE);
        // A stroke is centred on the rectangle edge, so half of these 4 pixels fall outside the
        // square.
        paint.setStrokeWidth(4);
        paint.setColor(Color.WHITE);
        canvas.drawRect(frame, paint);
    }
}
