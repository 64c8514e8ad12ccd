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
    private ArrayList cache;
    private Context context;

    public RequestManager( Context paramContext )
    {
        setContext( paramContext );
        cache = new ArrayList();
    }

    public synchronized void notifyImageLoaded( String paramString1, Bitmap paramBitmap, int paramInt, ArrayList paramArrayList, Boolean paramBoolean, String paramString2, Object paramObject, PublicaImageView paramPublicaImageView )
    {
    }

    public synchronized Bitmap saveScaled( Bitmap paramBitmap, String paramString, int paramInt1,
            int paramInt2 )
    {
        // A width of -1 means no scaling target, so nothing is scaled or saved and null is
        // returned.
        if ( paramInt1 == -1 )
            return null;
        return ImageUtils.scaleAndSave( getContext(), paramBitmap, paramString, paramInt1 );
    }

    public ArrayList getActiveRequests()
    {
        return cache;
    }

    public void setContext( Context paramContext )
    {
        context = paramContext;
    }

    public void post( Context paramContext, String paramString, JSONObject paramJSONObject,
            ArrayList paramArrayList, Boolean paramBoolean, Object paramObject )
    {
        // The url stays in the active list until the response handler calls finishRequest.
        getActiveRequests().add( paramString );
        // Offline, the error callback fires at once with an empty response and field type -1. The
        // context must implement ImageCallback or the cast throws.
        if ( ImageUtils.isNetworkAvailable( paramContext ) )
            executeJsonTask( new JsonRequestTask( this, paramContext, paramString, paramJSONObject,
                    paramArrayList, paramBoolean, paramObject ) );
        else
            ( ( ImageCallback ) paramContext ).onRequestFinished( paramString, "", -1, paramArrayList, paramBoolean.booleanValue(), paramObject );
    }

    public void requestPicture( Context paramContext, String paramString1, JSONObject paramJSONObject,
            ArrayList paramArrayList, Boolean paramBoolean, String paramString2, Object paramObject )
    {
        // Offline, onImageLoaded fires at once with a null bitmap and field type -1, so receivers
        // must accept null images.
        if ( ImageUtils.isNetworkAvailable( paramContext ) )
            executeBitmapTask( new BitmapDownloadTask( this, paramContext, paramString1,
                    paramJSONObject, paramArrayList, paramBoolean, paramString2, paramObject, null,
                    -1, -1 ) );
        else
            ( ( ImageCallback ) paramContext ).onImageLoaded( paramString1, null, -1,
                    paramArrayList, paramBoolean.booleanValue(), paramString2, paramObject );
    }

    public synchronized void cacheImage( Bitmap paramBitmap, String paramString )
    {
        // Saved under the name every reader looks for in the files directory.
        ImageUtils.saveBitmapToFile( getContext(), "paleoChallenge_" + paramString, paramBitmap );
    }

    /**
     * The address actually requested: the host https://www.service.example is replaced by the
     * system property paleochallenge.host when that is set. Callbacks keep the original url.
     */
    public static String toRequestUrl( String url )
    {
        String host = System.getProperty( "paleochallenge.host" );
        if ( host != null && url != null && url.startsWith( "https://www.service.example" ) )
            return host + url.substring( "https://www.service.example".length() );
        return url;
    }

    public void executeJsonTask( JsonRequestTask paramJsonRequestTask )
    {
        // Above API 10 tasks go explicitly to the serial executor, so requests run one after
        // another. The argument array is never read by either task.
        if ( Build.VERSION.SDK_INT > 10 )
        {
            paramJsonRequestTask.executeOnExecutor( AsyncTask.SERIAL_EXECUTOR, new String[ 0 ] );
            return;
        }
        paramJsonRequestTask.execute( new String[] {""} );
    }

    public void executeBitmapTask( BitmapDownloadTask paramBitmapDownloadTask )
    {
        if ( Build.VERSION.SDK_INT > 10 )
        {
            paramBitmapDownloadTask.executeOnExecutor( AsyncTask.SERIAL_EXECUTOR, new String[ 0 ] );
            return;
        }
        paramBitmapDownloadTask.execute( new String[] {""} );
    }

    public void finishRequest( String paramString )
    {
        getActiveRequests().remove( paramString );
    }

    public Context getContext()
    {
        return context;
    }
}
