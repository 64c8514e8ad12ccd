/*
 * Runs an HTTP GET in the background through fetchBitmap, decodes the reply into a Bitmap and
 * stores it through the RequestManager loader, then hands the result to deliverBitmap on the UI
 * thread from onPostExecute. Storage depends on width: -1 caches the bitmap as decoded, and any
 * other value uses loader.saveScaled. Delivery depends on view: with no view the Context gets
 * onImageLoaded, and with a view the loader is notified first and then the Context gets
 * onImageLoadedToView. All request state lives in fields set by the constructor, and the Context
 * must implement ImageCallback.
 */
package com.elvivik.paleochallenge.publica;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.elvivik.paleochallenge.publica.view.PublicaImageView;
import com.elvivik.paleochallenge.utils.RequestManager;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * GETs an image, saves it through RequestManager.cacheImage as "paleoChallenge_" + cacheKey, and
 * hands it to the ImageCallback context on the UI thread.
 */
public class BitmapDownloadTask extends AsyncTask {
    private ArrayList list;
    private Boolean useCache;
    private String cacheKey;
    private Object tag;
    private Context context;
    private String url;
    private PublicaImageView view;
    /**
     * width of -1 means keep the decoded size; any other value is passed with height to
     * loader.saveScaled.
     */
    private int fieldType, width, height;
    final RequestManager loader;

    public BitmapDownloadTask(RequestManager loader, Context context, String url,
            JSONObject body, ArrayList list, Boolean useCache,
            String cacheKey, Object tag, PublicaImageView view,
            int width, int height) {
        super();
        this.loader = loader;
        this.context = context;
        this.list = list;
        this.url = url;
        this.useCache = useCache;
        this.cacheKey = cacheKey;
        this.tag = tag;
        this.view = view;
        this.width = width;
        this.height = height;
    }

    /**
     * Returns null for a null or empty url, a reply with no entity, an undecodable body, or any
     * caught HTTP or argument error. Only a non-null bitmap is stored.
     */
    protected Bitmap fetchBitmap(String[] params) {
        if (url != null && url.length() > 0) {
        	
            try {
            	
            	DefaultHttpClient defaultHttpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(RequestManager.toRequestUrl(url));
                
                httpGet.setHeader("Content-type", "application/json");
                
                if (httpGet != null) {
                	
                	HttpResponse httpResponse = defaultHttpClient.execute(httpGet);      
        			
                	HttpEntity responseEntity = httpResponse.getEntity();
        			
        			if (responseEntity != null) {
        				Bitmap bitmap = BitmapFactory.decodeStream(responseEntity.getContent());
	                    // When scaling, the value returned is whatever saveScaled gives back, not
	                    // the decoded bitmap.
	                    if (bitmap != null)
	                        if (width != -1)
	                            return loader.saveScaled(bitmap, cacheKey, width, height);
	                        else
	                            loader.cacheImage(bitmap, cacheKey);

                    return bitmap;
        			}
                    return null;
                }
            }  catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (ClientProtocolException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * A context that is not an ImageCallback throws ClassCastException inside the try, which is
     * printed, so the callback is skipped. A null bitmap from a failed fetch is delivered like any
     * other.
     */
    protected void deliverBitmap(Bitmap bitmap) {
        if (view == null) {
            try {
                ((ImageCallback) context).onImageLoaded(url, bitmap, fieldType, list,
                        useCache.booleanValue(), cacheKey, tag);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Runs outside the try, so the loader is notified even if the context callback then
            // fails.
            loader.notifyImageLoaded(url, bitmap, fieldType, list, useCache, cacheKey, bitmap, view);
            try {
                ((ImageCallback) context).onImageLoadedToView(url, bitmap, fieldType, list,
                        useCache.booleanValue(), cacheKey, tag, view);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onPostExecute(bitmap);
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return fetchBitmap((String[]) params);
    }

    @Override
    protected void onPostExecute(Object result) {
        deliverBitmap((Bitmap) result);
    }
}
