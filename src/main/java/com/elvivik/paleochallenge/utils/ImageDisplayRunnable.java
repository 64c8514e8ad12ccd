/*
 * Shows a combined image for a view: it uses the loader's cached bitmap for key if that bitmap has
 * bytes, or otherwise starts a CompositeBitmapTask over urls. The fields are assigned directly
 * because there is no constructor, so a caller must set all four before run.
 */
package com.elvivik.paleochallenge.utils;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.elvivik.paleochallenge.publica.view.PublicaImageView;

import java.util.ArrayList;

class ImageDisplayRunnable implements Runnable {

	String key;
	PublicaImageView view;
	ArrayList urls; // keys of the images to combine
	ImageLoader loader;

	@Override
	public void run() {
		// A view that is missing or not currently shown gets nothing, and no task is started for
		// it.
		if (view == null || !view.isShown()) {
			return;
		}
		Bitmap decoded = (Bitmap) loader.cache.get(key);
		if (decoded != null && decoded.getByteCount() > 0) {
			loader.applyBitmap(view, (Bitmap) loader.cache.get(key));
		} else {
			CompositeBitmapTask task = new CompositeBitmapTask(this.loader,
					key, urls, view);

			// SERIAL_EXECUTOR runs compositions one at a time in submission order.
			task.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
		}

	}

}
