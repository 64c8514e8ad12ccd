/*
 * Rounds a bitmap with the view's makeCircular and sets the result on that view; shown callers
 * invoke run() directly, so this happens on their thread.
 */
package com.elvivik.paleochallenge.publica.view;

import android.graphics.Bitmap;

class ImageSetThread extends Thread {
	final CircleImageView imageView;
	public Bitmap bitmap;
	
	public ImageSetThread( CircleImageView imageView, Bitmap bitmap )
	{
		this.imageView = imageView;
		this.bitmap = bitmap;
	}
	
	@Override
	public void run() {
			Bitmap bmp = null;
			try
			{
				bmp = imageView.makeCircular( bitmap );
			}
			catch ( Exception e ) { e.printStackTrace(); }
			finally {
				// stays null when rounding failed, clearing the image
				imageView.setImageBitmap( bmp );
			}
		
	}
}
