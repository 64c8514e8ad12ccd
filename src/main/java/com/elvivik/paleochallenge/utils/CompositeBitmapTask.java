/*
 * Builds one bitmap by layering several disk images and then shows it, running on an AsyncTask
 * background thread. composeBitmaps loads each path through ImageLoader.loadFromDisk and skips
 * failures. It draws every remaining image at the origin of a canvas sized to the first one,
 * stores the result in the loader's cache under key, and posts a BitmapDisplayRunnable to the UI
 * thread.
 */
package com.elvivik.paleochallenge.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;

import com.elvivik.paleochallenge.publica.view.PublicaImageView;

import java.util.ArrayList;
import java.util.Iterator;

class CompositeBitmapTask extends AsyncTask<String, String, Bitmap> {

	private String key;
	private PublicaImageView view; // Imageview to show
	private ArrayList paths; // keys of the images to combine
	final ImageLoader loader;

	public CompositeBitmapTask(ImageLoader loader, String k,
			ArrayList keys, PublicaImageView view) {
		this.loader = loader;
		this.paths = keys;
		this.key = k;
		this.view = view;
	}

	@Override
	protected Bitmap doInBackground(String... keys) {
		return composeBitmaps(keys);
	}

	/**
	 * The keys argument is not read; the images come from the paths list given to the constructor.
	 */
	protected Bitmap composeBitmaps(String[] keys) {
		Bitmap result = null;
		ArrayList subImages = new ArrayList();
		Iterator i = paths.iterator();
		while (i.hasNext()) {
			String path = (String) i.next();
			Bitmap temp = loader.loadFromDisk(path, view);
			if (temp != null) {
				subImages.add(temp);
			}
		}

		// When no image loaded, it returns null and leaves both the cache and the view untouched.
		if (subImages.size() > 0) {
			// The first loaded image fixes the output size: if it is 200x100, every later layer is
			// scaled to 200x100 before it is drawn.
			int w = ((Bitmap) subImages.get(0)).getWidth();
			int h = ((Bitmap) subImages.get(0)).getHeight();

			result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(result);

			i = subImages.iterator();

			while (i.hasNext()) {
				Bitmap temp = (Bitmap) i.next();
				if (temp.getWidth() != w && temp.getHeight() != h) {
					temp = Bitmap.createScaledBitmap(temp, w, h, true);
				}
				// Each layer is drawn at (0,0) at full size, so later images paint over earlier
				// ones wherever they are opaque.
				Bitmap scaled = Bitmap.createScaledBitmap(temp, w, h, true);
				canvas.drawBitmap(scaled, 0, 0, null);
			}

			if (loader.cacheInMemory) {
				loader.cache.put(key, result);
			}

			BitmapDisplayRunnable bd = new BitmapDisplayRunnable(this.loader,
					result, view);

			((Activity) view.getContext()).runOnUiThread(bd);// show bitmap on
																// UI
																// thread.
		}

		return result;
	}

}
