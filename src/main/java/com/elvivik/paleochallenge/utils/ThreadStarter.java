/*
 * Started after enqueue's delay; it starts the loader thread only while the view is shown and the
 * thread is still NEW, since a second start throws IllegalThreadStateException. If the view is
 * hidden, a later enqueue posts another attempt.
 */
package com.elvivik.paleochallenge.utils;

import com.elvivik.paleochallenge.publica.view.PublicaImageView;

class ThreadStarter implements Runnable {

	final ImageLoader loader;
	final PublicaImageView view;

	ThreadStarter(ImageLoader loader, PublicaImageView view) {
		this.loader = loader;
		this.view = view;
	}

	@Override
	public void run() {
		if (view != null && view.isShown()) {
			Thread.State state = loader.loaderThread.getState();
			if (state == Thread.State.NEW) {
				loader.loaderThread.start();
			}
		}

	}

}
