/*
 * Loads the before and after pictures of a stats image row, each by a picture id. A picture is
 * shown from a locally stored file named "paleoChallenge_" plus the id. If no such file exists, it
 * is requested from the getPicture endpoint instead. An id of "-1" counts as no picture, so
 * nothing is requested for it.
 */
package com.elvivik.paleochallenge.fragments;

import com.elvivik.paleochallenge.callbacks.MainCallbacks;
import com.elvivik.paleochallenge.customViews.PCProfileImageView;
import com.elvivik.paleochallenge.publica.ImageUtils;
import com.elvivik.paleochallenge.utils.ImageFileCache;

import org.json.JSONObject;

class ImageRowHolder {
	final StatsListAdapter adapter;
	PCProfileImageView beforeImage;
	PCProfileImageView afterImage;

	ImageRowHolder(StatsListAdapter adapter) {
		super();
		this.adapter = adapter;
	}

	/**
	 * Example: id "42" gives tag and file name "paleoChallenge_42". The view gets this tag even
	 * when no file exists and no request is made.
	 */
	public void loadBeforeImage(String beforeImageUrl) {
		String beforeTagName = "paleoChallenge_" + beforeImageUrl;

		boolean beforeFileExists = ImageUtils.fileExists(adapter.fragment.getActivity(), beforeTagName);

		beforeImage.setTag(beforeTagName);

		if (beforeFileExists) {
			ImageFileCache.getInstance().display(beforeTagName, adapter.fragment.getActivity(), beforeImage);
		} else if (!beforeImageUrl.equals("-1")) {
			((MainCallbacks)adapter.fragment.getActivity()).sendRequest("https://www.service.example/v1.5/api/getPicture/" + beforeImageUrl, new JSONObject(),
					null, true, null, "", beforeImageUrl);
		}
	}

	/**
	 * Works the same way as loadBeforeImage, but targets afterImage.
	 */
	public void loadAfterImage(String afterImageUrl) {
		String afterTagName = "paleoChallenge_" + afterImageUrl;

		boolean afterFileExists = ImageUtils.fileExists(adapter.fragment.getActivity(), afterTagName);

		afterImage.setTag(afterTagName);

		if (afterFileExists) {
			ImageFileCache.getInstance().display(afterTagName, adapter.fragment.getActivity(), this.afterImage);
		} else if (!afterImageUrl.equals("-1")) {
			((MainCallbacks)adapter.fragment.getActivity()).sendRequest("https://www.service.example/v1.5/api/getPicture/" + afterImageUrl, new JSONObject(),
					null, true, null, "", afterImageUrl);
		}
	}
}
