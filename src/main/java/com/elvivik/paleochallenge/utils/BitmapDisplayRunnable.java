package com.elvivik.paleochallenge.utils;

import android.graphics.Bitmap;

import com.elvivik.paleochallenge.publica.view.PublicaImageView;

/**
 * Applies a decoded bitmap to its view. It is posted to the UI thread, because views may only
 * change there.
 */
class BitmapDisplayRunnable implements Runnable {

	private PublicaImageView view; // Imageview to show
	private Bitmap bitmap; // Bitmap image decoded
	final ImageLoader loader;

	BitmapDisplayRunnable(ImageLoader loader, Bitmap b, PublicaImageView v) {
		this.loader = loader;
		this.bitmap = b;
		this.view = v;
	}

	@Override
	public void run() {
		if (bitmap != null) {// if bitmap is decoded then apply it
			loader.applyBitmap(view, bitmap);
		}
	}

}
