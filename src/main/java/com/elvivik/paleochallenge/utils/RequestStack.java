/*
 * Holds pending ImageRequests in a Stack whose monitor ImageLoader and ImageLoaderThread lock.
 * removeForView matches views by identity and needs the caller to hold that lock.
 */
package com.elvivik.paleochallenge.utils;

import com.elvivik.paleochallenge.publica.view.PublicaImageView;

import java.util.Stack;

class RequestStack {

	Stack pending;
	final ImageLoader loader;

	RequestStack(ImageLoader loader) {
		this.loader = loader;
		pending = new Stack();
	}

	final void removeForView(PublicaImageView i) {
		int pos = 0;
		while (pos < pending.size()) {
			if (((ImageRequest) pending.get(pos)).view == i) {
				// pos is not advanced after a removal, because the later entries shift down into
				// this slot.
				pending.remove(pos);
			} else {
				pos++;
			}
		}
	}

}
