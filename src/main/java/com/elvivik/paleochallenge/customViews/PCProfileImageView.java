/*
 * Circular profile picture view. setImage centre-crops an incoming bitmap to a square, scales it
 * to the diameter from setSize, and masks it to a circle before passing it to the base view. Each
 * draw paints a translucent white disc, adds an "add"/"photo" label when the placeholder is on,
 * and then lets CircleImageView draw on top. setSize must be given a positive diameter before an
 * image is set, because scaling to a size of 0 throws.
 */
package com.elvivik.paleochallenge.customViews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.publica.view.CircleImageView;
import com.elvivik.paleochallenge.utils.ImageUtils;

public class PCProfileImageView extends CircleImageView {

    /**
     * Stays 0 until setSize; it gives both the bitmap size and the background disc size.
     */
    private int diameter = 0;
    /**
     * Toggled through the overridden setBorderEnabled, so the base class's border flag controls
     * the placeholder label here.
     */
    private boolean showPlaceholder = false;
    private boolean localImage = false;

    public PCProfileImageView(Context context) {
        super(context);
    }

    public PCProfileImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PCProfileImageView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Paints an opaque circle on a transparent canvas, then draws the bitmap with SRC_IN so pixels
     * remain only inside the circle and the corners stay transparent. Example: with a diameter of
     * 100, the circle is centred at (50, 50) with radius 50.
     */
    @Override
    public Bitmap makeCircular(Bitmap bitmap) {
        Bitmap scaledBitmap;

        if (bitmap.getWidth() != bitmap.getHeight()) {
            Bitmap cropBitmap = cropToSquare(bitmap);

            scaledBitmap = Bitmap.createScaledBitmap(cropBitmap, diameter, diameter, false);
        } else {
            scaledBitmap = Bitmap.createScaledBitmap(bitmap, diameter, diameter, false);
        }

        Bitmap output = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, scaledBitmap.getWidth(),
                scaledBitmap.getHeight());

        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawCircle(scaledBitmap.getWidth() / 2.0f, scaledBitmap.getWidth() / 2.0f,
                scaledBitmap.getWidth() / 2.0f, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(scaledBitmap, rect, rect, paint);

        return output;
    }

    @Override
    public void setBorderEnabled(boolean flag) {
        showPlaceholder = flag;
    }

    public void setLocalImage(boolean localImage) {
        this.localImage = localImage;
    }

    /**
     * Scales the shorter side to the diameter while keeping the aspect ratio, then cuts the
     * centred square. Example: a 200x400 bitmap with diameter 100 gives ratio 0.5, scales to
     * 100x200, and cuts 100x100 starting at y = 100 - 50 = 50.
     */
    @Override
    public Bitmap cropToSquare(Bitmap bitmap) {
        Bitmap betterBitmap = null;

        if (bitmap.getHeight() > bitmap.getWidth()) {
            float ratio = (float) diameter / (float) bitmap.getWidth();
            float scaledHeight = ratio * bitmap.getHeight();
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, diameter, (int) scaledHeight, false);

            betterBitmap = Bitmap.createBitmap(scaledBitmap, 0, scaledBitmap.getHeight() / 2 - diameter / 2, diameter, diameter);
        } else {
            float ratio = (float) diameter / (float) bitmap.getHeight();
            float scaledWidth = ratio * bitmap.getWidth();
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, (int) scaledWidth, diameter, false);

            betterBitmap = Bitmap.createBitmap(scaledBitmap, scaledBitmap.getWidth() / 2 - diameter / 2, 0, diameter, diameter);
        }

        return betterBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The disc is centred at diameter/2 with a radius 5 px smaller; for example, a diameter of
        // 120 gives centre 60 and radius 55. It is drawn before super.onDraw so the image covers
        // it.
        final float factor = 5.0f;

        int posX = diameter / 2;
        int posY = diameter / 2;
        int radius = diameter / 2 - (int) factor;

        Paint circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(getContext().getResources().getColor(R.color.app_white_70percent_opacity));

        canvas.drawCircle(posX, posY, radius, circlePaint);

        if (showPlaceholder) {
            String fontName = "HelveticaNeueLTStd_Md";

            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + fontName + ".ttf");

            Paint textPaint = new Paint();
            textPaint.setColor(Color.BLACK);
            textPaint.setTextSize(ImageUtils.dpToPx(getContext(), 14));
            textPaint.setTypeface(tf);

            String addStr = getContext().getString(R.string.add);
            String photoStr = getContext().getString(R.string.photo);

            Rect addBounds = new Rect();
            Rect photoBounds = new Rect();

            textPaint.getTextBounds(addStr, 0, addStr.length(), addBounds);
            textPaint.getTextBounds(photoStr, 0, photoStr.length(), photoBounds);

            int layoutOffset = 2;
            // Both lines start at the x taken from the "photo" width, so they share a left edge.
            // The second line sits one "add" text height plus 2 px lower.
            canvas.drawText(addStr, getWidth() / 2 - photoBounds.width() / 2, getHeight() / 2, textPaint);
            canvas.drawText(photoStr, getWidth() / 2 - photoBounds.width() / 2, getHeight() / 2 + (addBounds.bottom - addBounds.top) + layoutOffset, textPaint);
        }

        super.onDraw(canvas);
    }

    /**
     * A null bitmap clears the image; any other bitmap is made circular first.
     */
    @Override
    public void setImage(Bitmap bitmap) {
        if (bitmap == null) {
            setImageBitmap(null);
        } else {
            setImageBitmap(makeCircular(bitmap));
        }
    }

    /**
     * Only redraws; an image set earlier keeps its old size until setImage is called again.
     */
    @Override
    public void setSize(int diameter) {
        this.diameter = diameter;
        invalidate();
    }

}
