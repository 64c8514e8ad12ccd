package com.elvivik.paleochallenge.utils;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * Worker loop that serves ImageLoader's pending stack newest-first until it is interrupted. Each
 * request is decoded from disk and cached even when the result is null. The image is posted to the
 * UI thread only if the view's tag still equals the request key.
 */
class ImageLoaderThread extends Thread {

	final ImageLoader loader;
	
	ImageLoaderThread(ImageLoader loader) {
		this.loader = loader;
	}
	
	@Override
	public void run() {
		try {
			while (true) {
				synchronized (loader.queue.pending) {
					// This is an if, not a while, so a wakeup with nothing pending falls through
					// to the size check and the null check below.
					if (loader.queue.pending.size() == 0) {
						loader.queue.pending.wait();
					}
				}
				if (loader.queue.pending.size() != 0) {
					ImageRequest imageToLoad;
					synchronized (loader.queue.pending) {
						// The pop happens under the lock and rechecks empty() because the unlocked
						// size check above can be stale by the time the lock is taken.
						imageToLoad = loader.queue.pending.empty() ? null : (ImageRequest) loader.queue.pending.pop();
					}
					if (imageToLoad == null) {
						continue;
					}
					
					Bitmap bmp = loader.loadFromDisk(imageToLoad.key,
							imageToLoad.view);
					
					if (loader.cacheInMemory) {
					    loader.cache.put(imageToLoad.key, bmp);
					}
					
					// A view rebound to another key in the meantime has a different tag and does
					// not get this stale bitmap.
					if (imageToLoad.view.getTag() != null
							&& imageToLoad.view.getTag()
									.equals(imageToLoad.key)) {
						BitmapDisplayRunnable bd = new BitmapDisplayRunnable(
								this.loader, bmp, imageToLoad.view);
						((Activity) imageToLoad.view.getContext())
								.runOnUiThread(bd);// show bitmap on UI thread.
					}
				}
				// The interrupt flag is checked once per pass, and an interrupt during wait() ends
				// the loop through the catch below.
				if (Thread.interrupted()) {
					break;
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
