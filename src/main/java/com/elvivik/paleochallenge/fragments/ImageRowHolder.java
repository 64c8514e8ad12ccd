package com.elvivik.paleochallenge.fragments;

import com.elvivik.paleochallenge.callbacks.MainCallbacks;
import com.elvivik.paleochallenge.customViews.PCProfileImageView;
import com.elvivik.paleochallenge.publica.FileUtils;
import com.elvivik.paleochallenge.utils.ImageFileCache;

import org.json.JSONObject;

/**
 * Binds the before/after image views of an image stats row.
 */
class ImageRowHolder {
	final StatsListAdapter adapter;
	PCProfileImageView beforeImage;
	PCProfileImageView afterImage;

	ImageRowHolder(StatsListAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	/**
	 * The id must not be null, because equals is called on it. The tag is set before loading, so
	 * the view always carries the cache key "paleoChallenge_" + id. A missing file with id "-1"
	 * loads nothing and sends no request.
	 */
	public void loadBeforeImage(String beforeImageUrl) {
		String beforeTagName = "paleoChallenge_" + beforeImageUrl;

		boolean beforeFileExists = FileUtils.fileExists(adapter.fragment.j(), beforeTagName);

		beforeImage.setTag(beforeTagName);

		if (beforeFileExists) {
			ImageFileCache.getInstance().loadImage(beforeTagName, adapter.fragment.j(), beforeImage);
		} else if (!beforeImageUrl.equals("-1")) {
			((MainCallbacks)adapter.fragment.j()).sendRequest("https://www.service.example/v1.5/api/getPicture/" + beforeImageUrl, new JSONObject(),
					null, true, null, "", beforeImageUrl);
		}
	}

	/**
	 * Same rules as loadBeforeImage, applied to the "after" view.
	 */
	public void loadAfterImage(String afterImageUrl) {
		String afterTagName = "paleoChallenge_" + afterImageUrl;

		boolean afterFileExists = FileUtils.fileExists(adapter.fragment.j(), afterTagName);

		afterImage.setTag(afterTagName);

		if (afterFileExists) {
			ImageFileCache.getInstance().loadImage(afterTagName, adapter.fragment.j(), this.afterImage);
		} else if (!afterImageUrl.equals("-1")) {
			((MainCallbacks)adapter.fragment.j()).sendRequest("https://www.service.example/v1.5/api/getPicture/" + afterImageUrl, new JSONObject(),
					null, true, null, "", afterImageUrl);
		}
	}
}
