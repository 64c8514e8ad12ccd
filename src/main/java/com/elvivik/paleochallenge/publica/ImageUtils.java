/*
 * Static helpers for sizing bitmaps and storing them in the app's internal files directory, plus a
 * connectivity check. scaleAndSave chains scaleBitmap and saveBitmapToFile, and loadBitmapFromFile
 * and fileExists look files up by the same name under Context.getFilesDir(). calculateInSampleSize
 * expects options whose outWidth and outHeight are already filled, as after a bounds-only decode.
 */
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
    /**
     * Returns 0 when context is null. Example: 3 dp at density 2.0 gives 6 px; fractions are
     * truncated by the cast.
     */
    public static int dpToPx( Context context, int dp )
    {
        int px = 0;
        if ( context != null )
            px = ( int ) TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics() );
        return px;
    }
    
    /**
     * Doubles the sample size while the halved image divided by it still exceeds both requested
     * sides. Example: 2000x1500 for 500x500 gives halves 1000x750; at 1 both exceed, so 2; at 2
     * 1000/2=500 is not above 500, so 2 is returned and the decode is 1000x750.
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

    /**
     * height is passed as 0 because scaleBitmap does not read it. Save errors are caught inside
     * saveBitmapToFile, so the scaled bitmap is returned either way.
     */
    public static Bitmap scaleAndSave( Context context, Bitmap bitmap, String fileName, int width )
    {
        Bitmap scaled = scaleBitmap( bitmap, width, 0 );
        saveBitmapToFile( context, fileName, scaled );
        return scaled;
    }

    /**
     * Returns null when context is null, the file is missing, or decoding fails or throws.
     */
    public static Bitmap loadBitmapFromFile( Context context, String fileName )
    {
        Bitmap bitmap = null;
        if ( context != null )
        {
            File file = new File( context.getFilesDir(), fileName );
            if ( file.exists() ) try
            {
        	    final BitmapFactory.Options options = new BitmapFactory.Options();
        	    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        	    
        	    bitmap = BitmapFactory.decodeFile( file.getPath(), options );
            }
            catch ( Exception e )
            {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Scales to exactly width wide and keeps the aspect ratio; height is not read. Example:
     * 200x100 to 400 gives 400x200, and 800x600 to 400 gives 400x300.
     */
    public static Bitmap scaleBitmap( Bitmap bitmap, int width, int height )
    {
        Bitmap scaled;
        if ( bitmap != null )
        {
            float oldWidth = bitmap.getWidth();
            float oldHeight = bitmap.getHeight();
            // Both branches yield the same width-based ratio; results are truncated, so 300x199 to
            // 400 gives 400x265.
            if ( oldWidth < width )
            {
                int newHeight = ( int ) ( width / oldWidth * oldHeight );
                scaled = Bitmap.createScaledBitmap( bitmap, width, newHeight, true );
            }
            else
            {
                int newHeight = ( int ) ( oldHeight / ( oldWidth / width ) );
                scaled = Bitmap.createScaledBitmap( bitmap, width, newHeight, true );
            }
        }
        else
            scaled = null;
        return scaled;
    }

    /**
     * Overwrites any file of that name. The quality value 100 has no effect for PNG, which is
     * lossless. Errors are printed, not thrown.
     */
    public static void saveBitmapToFile( Context context, String fileName, Bitmap bitmap )
    {
        File file = new File( context.getFilesDir(), fileName );
        try
        {
            FileOutputStream out = new FileOutputStream( file );
            bitmap.compress( Bitmap.CompressFormat.PNG, 100, out );
            out.flush();
            out.close();
            return;
        }
        catch ( Exception e )
        {
            e.printStackTrace();
        }
    }

    public static boolean isNetworkAvailable( Context context )
    {
        // context must be non-null; the result is true only when an active network exists and
        // reports connected.
        ConnectivityManager connectivityManager = ( ConnectivityManager ) context.getSystemService( Context.CONNECTIVITY_SERVICE );
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
    
    public static boolean fileExists( Context context, String fileName )
    {
        return new File( context.getFilesDir(), fileName ).exists();
    }
}
