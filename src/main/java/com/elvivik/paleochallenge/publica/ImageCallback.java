/*
 * Methods a Context implements to receive results: the first two from BitmapDownloadTask (without
 * and with a target view), the third from JsonRequestTask.
 */
package com.elvivik.paleochallenge.publica;

import android.graphics.Bitmap;

import com.elvivik.paleochallenge.publica.view.PublicaImageView;

import java.util.ArrayList;

public interface ImageCallback {
    
    public void onImageLoaded(String url, Bitmap image, int fieldType, ArrayList array, boolean fromCache, String cacheKey, Object tag);
    public void onImageLoadedToView(String url, Bitmap image, int fieldType, ArrayList array, boolean fromCache, String cacheKey, Object tag, PublicaImageView v);
    /**
     * JsonRequestTask passes the HTTP status code in the fieldType position.
     */
    public void onRequestFinished(String url, String response, int fieldType, ArrayList array, boolean fromCache, Object tag);

}
