/*
 * An ImageView subclass that shows bitmaps as circles of diameter size. setImage and setRoundImage
 * pass a bitmap to ImageSetThread, which runs makeCircular and sets the result. makeCircular
 * center-crops to a square with cropToSquare, scales to size by size, masks the image to a circle
 * filled with color, and strokes the edge. onDraw fills a circle of color behind whatever the
 * ImageView draws. size starts at 0 and must be set positive first, because scaling to 0 makes
 * createScaledBitmap throw.
 */
package com.elvivik.paleochallenge.publica.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.elvivik.paleochallenge.publica.ImageUtils;

@SuppressLint("DrawAllocation")
public class CircleImageView extends PublicaImageView
{
	private int size = 0;
	private boolean borderEnabled = false;
	private int color = Color.WHITE;

	public CircleImageView(Context context)
	{
		super(context);
	}

	public CircleImageView(Context mContext, AttributeSet attrs)
	{
		super(mContext, attrs);
	}

	public CircleImageView(Context mContext, AttributeSet attrs, int defStyle)
	{
		super(mContext, attrs, defStyle);
	}

	public Bitmap makeCircular(Bitmap bitmap)
	{
		if (bitmap.getWidth() != bitmap.getHeight())
			bitmap = cropToSquare(bitmap);
		
		// Square input skips the crop and is only scaled here, so its aspect ratio is kept.
		bitmap = Bitmap.createScaledBitmap( bitmap, size, size, false );
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, size, size);

		paint.setAntiAlias(true);
		paint.setColor( color );
		float r = size / 2.0f;
		canvas.drawCircle(r, r, r, paint);

		// SRC_IN keeps bitmap pixels only where the circle was just drawn, cutting the image to a
		// disc.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);

		// The paint still carries the SRC_IN mode and color when it draws the 3 dp ring.
		paint.setStyle(Paint.Style.STROKE);

		paint.setStrokeWidth(ImageUtils.dpToPx(getContext(), 3));
		canvas.drawCircle(r, r, r, paint);

		return output;
	}

	

	public void setBorderEnabled(boolean borderEnabled)
	{
		this.borderEnabled = borderEnabled;
	}

	/**
	 * Portrait example: 100x200 with size 50 scales to 50x100 and takes 50x50 from y=25, the
	 * middle. Equal sides go to the landscape branch.
	 */
	public Bitmap cropToSquare(Bitmap mBitmap)
	{
		Bitmap output = null;

		if (mBitmap.getHeight() > mBitmap.getWidth())
		{
			// Crop A Portrait Image to fit a square START
			float ratio = (float) size / (float) mBitmap.getWidth();
			float newHeight = mBitmap.getHeight() * ratio;

			output = Bitmap
					.createScaledBitmap(mBitmap, size, (int) newHeight, false);
			output = Bitmap.createBitmap(output, 0, output.getHeight() / 2
					- (size / 2), size, size);
			// END
		} else
		{
			// LANDSCAPE Start
			float ratio = (float) size / (float) mBitmap.getHeight();
			float newWidth = mBitmap.getWidth() * ratio;

			output = Bitmap.createScaledBitmap(mBitmap, (int) newWidth, size,
					false);
			output = Bitmap.createBitmap(output, output.getWidth() / 2
					- (size / 2), 0, size, size);
			// END
		}

		return output;
	}

	public int getColor()
	{
		return color;
	}
	
	@Override
	protected void onDraw(Canvas canvas) 
	{
		// Integer division: a size of 51 gives radius 25.
		float r = size / 2;
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setColor( color );
		canvas.drawCircle(r, r, r, paint);
		
		super.onDraw(canvas);
	}

	public void setColor( int color)
	{
		this.color = color;
	}

	public void setImage( final Bitmap bitmap )
	{
		if ( bitmap == null )
			setImageBitmap( null );
		else
			new ImageSetThread( this, bitmap ).run();
	}

	public void setRoundImage( final Bitmap bitmap )
	{
		if ( bitmap == null ) setImageBitmap( null );

		else {
			new ImageSetThread( this, bitmap ).run();
		}
	}

	public void setSize(int size)
	{
		this.size = size;
		invalidate();
	}
}
