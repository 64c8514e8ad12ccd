/*
 * Pairs a file or cache key with the view that should show it; enqueue pushes these and the loader
 * thread compares key with the view's tag.
 */
package com.elvivik.paleochallenge.utils;

import com.elvivik.paleochallenge.publica.view.PublicaImageView;

class ImageRequest {

	final ImageLoader loader;
	
	public String key;
	public PublicaImageView view;

	public ImageRequest(ImageLoader loader, String key, PublicaImageView v) {
		this.loader = loader;
		this.key = key;
		this.view = v;
	}
}
