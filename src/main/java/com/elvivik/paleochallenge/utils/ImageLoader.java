/*
 * Loads bitmaps stored as files under the app's files directory and shows them in PublicaImageView
 * instances, with an optional in-memory cache keyed by file name. display applies a usable cached
 * bitmap at once. Otherwise it pushes an ImageRequest onto the shared RequestStack and posts a
 * ThreadStarter, which starts the single ImageLoaderThread. That thread pops requests, decodes
 * them via loadFromDisk, caches the result and posts it back to the UI thread. The pending stack's
 * monitor is the lock and wait object shared by enqueue and the thread.
 */
package com.elvivik.paleochallenge.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.elvivik.paleochallenge.publica.view.CircleImageView;
import com.elvivik.paleochallenge.publica.view.PublicaImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ImageLoader {

	RequestStack queue;
	private Context context;

	/**
	 * Synchronized because the UI thread in display and the loader thread both read and write it.
	 */
	Map cache = Collections.synchronizedMap(new HashMap());

	private File cacheDir = null;

	/**
	 * One thread per loader; a Thread can only be started once, which is why ThreadStarter checks
	 * its state before starting it.
	 */
	ImageLoaderThread loaderThread = new ImageLoaderThread(this);
	private boolean enabled = false;
	boolean cacheInMemory = true;
	private final int defaultDelay = 500;

	public ImageLoader(Context context, boolean cacheInMemory) {
		queue = new RequestStack(this);
		loaderThread.setPriority(Thread.MAX_PRIORITY);

		cacheDir = context.getFilesDir();

		this.context = context;
		this.cacheInMemory = cacheInMemory;
	}

	private Bitmap decodeFile(File f) {
		Bitmap decodedBitmap = null;
		try {
			decodedBitmap = com.elvivik.paleochallenge.publica.ImageUtils
					.loadBitmapFromFile(getContext(), f.getName());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return decodedBitmap;
	}

	private void enqueue(String key, Activity activity, PublicaImageView view) {
		ImageRequest ir = new ImageRequest(this, key, view);
		// Pushing means the newest request is served first, and removing older requests for the
		// same view stops a recycled view from loading keys it no longer shows.
		synchronized (queue.pending) {
			queue.removeForView(view);
			queue.pending.push(ir);
			// notifyAll wakes the loader thread if it is waiting on an empty stack.
			queue.pending.notifyAll();
		}

		// new Handler() binds to the calling thread's Looper, so enqueue must run on a thread that
		// has one, such as the UI thread.
		new Handler().postDelayed(new ThreadStarter(this, view), defaultDelay);
	}

	public Bitmap loadFromDisk(String key, PublicaImageView view) {
		Bitmap result = null;

		try {
			// try and make the image from what is cached
			File f = new File(cacheDir, key);
			result = decodeFile(f);

			if (result == null) {
				try {
					if (!key.equals("")) {
						// make sure the file exists, then decode it again
						FileOutputStream fos = new FileOutputStream(f, true);
						fos.close();

						result = decodeFile(f);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	public void applyBitmap(PublicaImageView view, Bitmap b) {
		if (view instanceof CircleImageView) {
			((CircleImageView) view).setRoundImage(b);
		} else {
			view.setImageBitmap(b);
		}

	}

	public synchronized void display(String key, Activity activity,
			PublicaImageView view) {

		// An empty key does nothing, so the view keeps whatever image it already had.
		if (!key.equals("")) {

			if (cache.containsKey(key)) {
				Bitmap decoded = (Bitmap) cache.get(key);
				// The loader thread caches null when a decode fails, so such entries land here,
				// are dropped and are requeued for another attempt.
				if (decoded != null && decoded.getByteCount() > 0) {
					applyBitmap(view, (Bitmap) cache.get(key));
				} else {
					// can't find the bitmap in RAM
					cache.remove(key);
					enqueue(key, activity, view);
				}
			} else
				enqueue(key, activity, view);

		}
	}

	public void clearCache() {
		cache.clear();
	}

	public Context getContext() {
		return context;
	}

}
