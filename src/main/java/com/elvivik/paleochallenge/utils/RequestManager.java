/*
 * Sends JSON requests and picture downloads to background tasks, or answers them at once with
 * empty results when there is no network. post records each url before starting a JsonRequestTask,
 * and finishRequest drops it again. requestPicture starts a BitmapDownloadTask without recording
 * anything. Both tasks receive this manager. cacheImage and saveScaled write through the stored
 * context, while each request's callback goes to the context passed with that request.
 * toRequestUrl lets a system property send requests for the default host elsewhere.
 */
package com.elvivik.paleochallenge.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;

import com.elvivik.paleochallenge.publica.BitmapDownloadTask;
import com.elvivik.paleochallenge.publica.ImageCallback;
import com.elvivik.paleochallenge.publica.ImageUtils;
import com.elvivik.paleochallenge.publica.JsonRequestTask;
import com.elvivik.paleochallenge.publica.view.PublicaImageView;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Starts JSON and bitmap download tasks and saves bitmaps into the files directory of the context
 * set here.
 */
public class RequestManager {
    /**
     * Holds the url strings of JSON requests in flight; a url posted twice appears twice.
     */
    private ArrayList activeRequests;
    /**
     * Read only by cacheImage and saveScaled. post and requestPicture use their own context
     * argument instead.
     */
    private Context context;

    public RequestManager( Context context )
    {
        setContext( context );
        activeRequests = new ArrayList();
    }

    public synchronized void notifyImageLoaded( String url, Bitmap bitmap, int fieldType, ArrayList list, Boolean useCache, String cacheKey, Object tag, PublicaImageView view )
    {
    }

    public synchronized Bitmap saveScaled( Bitmap bitmap, String cacheKey, int width,
            int height )
    {
        // A width of -1 means no scaling target, so nothing is scaled or saved and null is
        // returned.
        if ( width == -1 )
            return null;
        return ImageUtils.scaleAndSave( getContext(), bitmap, cacheKey, width );
    }

    public ArrayList getActiveRequests()
    {
        // Returns the live list itself, so changes a caller makes affect the tracking.
        return activeRequests;
    }

    public void setContext( Context context )
    {
        this.context = context;
    }

    /**
     * The context argument, not the stored one, is checked for network state and receives the
     * offline callback.
     */
    public void post( Context context, String url, JSONObject body,
            ArrayList list, Boolean useCache, Object tag )
    {
        // The url stays in the active list until the response handler calls finishRequest.
        getActiveRequests().add( url );
        // Offline, the error callback fires at once with an empty response and field type -1. The
        // context must implement ImageCallback or the cast throws.
        if ( ImageUtils.isNetworkAvailable( context ) )
            executeJsonTask( new JsonRequestTask( this, context, url, body,
                    list, useCache, tag ) );
        else
            ( ( ImageCallback ) context ).onRequestFinished( url, "", -1, list, useCache.booleanValue(), tag );
    }

    /**
     * Unlike post, this adds nothing to the active list, so finishRequest has nothing to remove
     * for picture urls.
     */
    public void requestPicture( Context context, String url, JSONObject body,
            ArrayList list, Boolean useCache, String cacheKey, Object tag )
    {
        // Offline, onImageLoaded fires at once with a null bitmap and field type -1, so receivers
        // must accept null images.
        if ( ImageUtils.isNetworkAvailable( context ) )
            executeBitmapTask( new BitmapDownloadTask( this, context, url,
                    body, list, useCache, cacheKey, tag, null,
                    -1, -1 ) );
        else
            ( ( ImageCallback ) context ).onImageLoaded( url, null, -1,
                    list, useCache.booleanValue(), cacheKey, tag );
    }

    public synchronized void cacheImage( Bitmap bitmap, String cacheKey )
    {
        // Saved under the name every reader looks for in the files directory.
        ImageUtils.saveBitmapToFile( getContext(), "paleoChallenge_" + cacheKey, bitmap );
    }

    /**
     * The address actually requested: the host https://www.service.example is replaced by the
     * system property paleochallenge.host when that is set. Callbacks keep the original url.
     */
    public static String toRequestUrl( String url )
    {
        String host = System.getProperty( "paleochallenge.host" );
        // With the property set to H, a url made of the default host followed by /v1.5/api/login
        // becomes H/v1.5/api/login. If the property is unset, the url is null or it starts with
        // another host, the url is returned unchanged.
        if ( host != null && url != null && url.startsWith( "https://www.service.example" ) )
            return host + url.substring( "https://www.service.example".length() );
        return url;
    }

    public void executeJsonTask( JsonRequestTask task )
    {
        // Above API 10 tasks go explicitly to the serial executor, so requests run one after
        // another. The argument array is never read by either task.
        if ( Build.VERSION.SDK_INT > 10 )
        {
            task.executeOnExecutor( AsyncTask.SERIAL_EXECUTOR, new String[ 0 ] );
            return;
        }
        // On API 10 and below the task starts through plain execute.
        task.execute( new String[] {""} );
    }

    public void executeBitmapTask( BitmapDownloadTask task )
    {
        // Dispatches picture downloads the same way executeJsonTask dispatches JSON requests.
        if ( Build.VERSION.SDK_INT > 10 )
        {
            task.executeOnExecutor( AsyncTask.SERIAL_EXECUTOR, new String[ 0 ] );
            return;
        }
        task.execute( new String[] {""} );
    }

    public void finishRequest( String url )
    {
        // ArrayList.remove drops only the first equal url, so a url posted twice needs two calls.
        // A url that is not in the list is ignored.
        getActiveRequests().remove( url );
    }

    public Context getContext()
    {
        return context;
    }
}
