/*
 * Background job that turns a picked image path into a temporary JPEG and then hands that path
 * back to the current tab. saveImage runs off the main thread and uses imageType to choose between
 * a thumbnail decode and a square decode, each with its own file name. onPostExecute runs on the
 * main thread: it dismisses the activity's progress indicator, clears the image file cache and
 * passes imagePath, not the saved file, to the current tab's handleResult.
 */
package com.elvivik.paleochallenge.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.elvivik.paleochallenge.callbacks.FragmentFactory;
import com.elvivik.paleochallenge.utils.ImageFileCache;
import com.elvivik.paleochallenge.utils.ImageUtils;

import java.io.File;

class SaveImageTask extends AsyncTask<String, Integer, Boolean>{
	private Context context;
	private String imagePath;
	private int imageType;
	final PCParentActivity activity;
	
	public SaveImageTask(PCParentActivity activity, Context context, String imagePath, int imageType){
		this.activity = activity;
		this.context = context;
		this.imagePath = imagePath;
		this.imageType = imageType;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return saveImage(params);
    }
	
	protected void onPreExecute() {
        super.onPreExecute();
    }
    protected void onCancelled() {
        super.onCancelled();
        // A cancelled task still removes the progress indicator but notifies no tab.
        activity.dismissProgress();
    }
    
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        activity.dismissProgress();
        ImageFileCache.getInstance().clearCache();
        ((FragmentFactory)activity.navigator.getCurrentTab().fragment).handleResult(imagePath);
	}
    
    protected Boolean saveImage(String... urls){
    	File imageFile = new File(imagePath);
    	Bitmap bitmap = null;
    	String fileName;
    	// types 12 and 7 are saved as "before" photos, 13 and 8 as "after" photos
    	if(imageType == 12 || imageType == 7){
			bitmap = ImageUtils.decodeThumbnail(activity, imagePath);
			fileName = "paleoChallengeBeforeTemp.jpeg";
		}
    	else if(imageType == 13 || imageType == 8){
    		bitmap = ImageUtils.decodeThumbnail(activity, imagePath);
    		fileName = "paleoChallengeAfterTemp.jpeg";
    	}
		else{
			// Any other type, for example 0, goes through the square sampled decode with 600 by
			// 600 as its target size.
			bitmap = ImageUtils.decodeSampledSquareBitmap(imageFile, activity, 600, 600);
			fileName = "paleoChallengeTemp.jpeg";
		}
    	ImageUtils.saveBitmap(activity, fileName, bitmap);
    	return true;
    }
}
