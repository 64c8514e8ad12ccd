package com.elvivik.paleochallenge.publica;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;

import java.io.File;
import java.io.FileOutputStream;

public class ImageUtils
{
    public static int dpToPx( Context paramContext, int paramInt )
    {
        int i = 0;
        if ( paramContext != null )
            i = ( int ) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, paramInt, paramContext.getResources().getDisplayMetrics() );
        return i;
    }
    
    /**
     * Largest power of two that keeps both halved sides above the request. Example: 2000x1000 raw
     * with request 400x200 gives halves 1000x500; 2 passes and 4 stops at 125 < 200, so the result
     * is 4.
     */
    public static int calculateInSampleSize( BitmapFactory.Options options, int reqWidth, int reqHeight ) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    if ( height > reqHeight || width > reqWidth ) {

	        final int halfHeight = height / 2;
	        final int halfWidth = width / 2;

	        // Calculate the largest inSampleSize value that is a power of 2 and keeps both
	        // height and width larger than the requested height and width.
	        while ( ( halfHeight / inSampleSize ) > reqHeight && ( halfWidth / inSampleSize ) > reqWidth ) {
	            inSampleSize *= 2;
	        }
	    }

	    return inSampleSize;
	}

    public static Bitmap scaleAndSave( Context paramContext, Bitmap paramBitmap, String paramString, int paramInt )
    {
        // The 0 height is not read; the height follows from the aspect ratio.
        Bitmap localBitmap = scaleBitmap( paramBitmap, paramInt, 0 );
        saveBitmapToFile( paramContext, paramString, localBitmap );
        return localBitmap;
    }

    public static Bitmap loadBitmapFromFile( Context paramContext, String paramString )
    {
        Bitmap localBitmap1 = null;
        if ( paramContext != null )
        {
            File localFile = new File( paramContext.getFilesDir(), paramString );
            // A missing file, or a file that fails to decode, yields null.
            if ( localFile.exists() ) try
            {
        	    final BitmapFactory.Options options = new BitmapFactory.Options();
        	    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        	    
        	    Bitmap localBitmap2 = BitmapFactory.decodeFile( localFile.getPath(), options );
        	    
                localBitmap1 = localBitmap2;
            }
            catch ( Exception localException )
            {
                localException.printStackTrace();
            }
        }
        return localBitmap1;
    }

    /**
     * Scales to exactly paramInt1 wide and keeps the aspect ratio; paramInt2 is not read. Example:
     * 200x100 to 400 gives 400x200, and 800x600 to 400 gives 400x300.
     */
    public static Bitmap scaleBitmap( Bitmap paramBitmap, int paramInt1, int paramInt2 )
    {
        Object localObject;
        if ( paramBitmap != null )
        {
            float f1 = paramBitmap.getWidth();
            float f2 = paramBitmap.getHeight();
            if ( f1 < paramInt1 )
            {
                int j = ( int ) ( paramInt1 / f1 * f2 );
                localObject = Bitmap.createScaledBitmap( paramBitmap, paramInt1, j, true );
            }
            else
            {
                int i = ( int ) ( f2 / ( f1 / paramInt1 ) );
                localObject = Bitmap.createScaledBitmap( paramBitmap, paramInt1, i, true );
            }
        }
        else
            localObject = null;
        return ( Bitmap ) localObject;
    }

    public static void saveBitmapToFile( Context paramContext, String paramString, Bitmap paramBitmap )
    {
        // A null context throws here, outside the try. An existing file with the same name is
        // overwritten with a PNG, where the quality value has no effect.
        File localFile = new File( paramContext.getFilesDir(), paramString );
        try
        {
            FileOutputStream localFileOutputStream = new FileOutputStream( localFile );
            paramBitmap.compress( Bitmap.CompressFormat.PNG, 100, localFileOutputStream );
            localFileOutputStream.flush();
            localFileOutputStream.close();
            return;
        }
        catch ( Exception localException )
        {
            localException.printStackTrace();
        }
    }

    public static boolean isNetworkAvailable( Context paramContext )
    {
        // Needs the ACCESS_NETWORK_STATE permission. Returns false when there is no active
        // network.
        ConnectivityManager localConnectivityManager = ( ConnectivityManager ) paramContext.getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo localNetworkInfo = localConnectivityManager.getActiveNetworkInfo();
        return localNetworkInfo != null && localNetworkInfo.isConnected();
    }
    
    public static boolean fileExists( Context paramContext, String paramString )
    {
        return new File( paramContext.getFilesDir(), paramString ).exists();
    }
}
