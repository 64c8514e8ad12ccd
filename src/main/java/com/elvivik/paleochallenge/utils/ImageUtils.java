/*
 * Static helpers for dates, bitmaps, files, uris and views. Image decoding follows one pattern:
 * read only the bounds, pick a power-of-two sample size, decode, rotate by the EXIF orientation
 * tag, and optionally crop to a centred square. Files live under the context's private files
 * directory. Bitmaps are saved as JPEG and objects through Java serialization, and each write
 * deletes the old file first. The read helpers print exceptions and return null rather than throw.
 * The uri helpers turn media, file and document uris into filesystem paths that the decoders can
 * open.
 */
package com.elvivik.paleochallenge.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.elvivik.paleochallenge.R;
import com.elvivik.paleochallenge.customViews.PCProfileImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class ImageUtils {
	
	/**
	 * Multiplies Unix seconds by 1000 for Date's milliseconds and formats the result as
	 * day/month/year in the device time zone. For example, 86400 gives 02/01/1970 when the zone is
	 * UTC.
	 */
	public static String formatDate(long seconds) {
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
		sdf.setTimeZone(TimeZone.getDefault());
		Date d = new Date(seconds*1000);
		return sdf.format(d);
	}
	/**
	 * Same seconds-to-Date conversion as formatDate, but with a caller-given SimpleDateFormat
	 * pattern. An invalid pattern throws IllegalArgumentException from the constructor.
	 */
	public static String formatDateWithPattern(long seconds, String pattern) {

		SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.getDefault());
		sdf.setTimeZone(TimeZone.getDefault());
		Date d = new Date(seconds*1000);
		return sdf.format(d);
	}

    /**
     * Expects options already filled by a bounds-only decode. Returns 1 when neither side exceeds
     * the request. Otherwise it doubles the factor while both halved sides divided by it still
     * exceed the request. For example, 4000x3000 asked for 300x300 has halves 2000 and 1500.
     * Factors 1, 2 and 4 pass (1500/4=375>300), so the factor becomes 8, and 1500/8=187 stops the
     * loop. The result is 8, which decodes to 500x375.
     */
    public static int calculateInSampleSize( BitmapFactory.Options options, int reqWidth, int reqHeight){
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Scales the shorter side to squareSize keeping the aspect ratio, then cuts the centred square
     * out of the longer side. For example, 600x800 with size 300 is scaled to 300x400 and cropped
     * from y = 200 - 150 = 50. Scaling uses no filtering.
     */
    public static Bitmap cropToSquare(Bitmap srcBmp, int squareSize){
        Bitmap squareBmp = null;
        // If the bitmap is higher than wide
        if(srcBmp.getHeight() > srcBmp.getWidth()){
            float resizedHeight = (float)squareSize / srcBmp.getWidth() * srcBmp.getHeight();
            Bitmap scaledBmp = Bitmap.createScaledBitmap(srcBmp, squareSize, (int)resizedHeight, false);
            squareBmp = Bitmap.createBitmap(scaledBmp, 0, (scaledBmp.getHeight() / 2) - (squareSize / 2), squareSize, squareSize);

            // If the bitmap is equal to or wider than it is high
        }else{
            float resizedWidth = (float)squareSize / srcBmp.getHeight() * srcBmp.getWidth();
            Bitmap scaledBmp = Bitmap.createScaledBitmap(srcBmp, (int)resizedWidth, squareSize, false);
            squareBmp = Bitmap.createBitmap(scaledBmp, (scaledBmp.getWidth() / 2) - (squareSize / 2), 0, squareSize, squareSize);
        }

        return squareBmp;
    }

    /**
     * Full-size ARGB_8888 decode with no sampling and no EXIF rotation. The context is only
     * checked for null, not otherwise used. Returns null for a null context, a missing file, or a
     * decode that fails or throws.
     */
    public static Bitmap decodeBitmapFromFile(File srcFile, Context context){
        Bitmap bitmap = null;
        if (context != null) {
            if (srcFile.exists()) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    bitmap = BitmapFactory.decodeFile(srcFile.getPath(), options);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /**
     * Produces a downsampled, EXIF-rotated bitmap cropped to a reqWidth square. reqHeight only
     * affects the sample size. Any exception anywhere in the chain is caught and gives null.
     */
    public static Bitmap decodeSampledSquareBitmap(File srcFile, Context context, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        if (context != null) {
            if (srcFile.exists()) {
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    options.inPurgeable = true;
                    // The first pass fills only outWidth and outHeight, so the sample size can be
                    // chosen without allocating pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(srcFile.getPath(), options);
                    // Uses calculateInSampleSize from the publica ImageUtils class, not the one in
                    // this class.
                    options.inSampleSize = com.elvivik.paleochallenge.publica.ImageUtils.calculateInSampleSize(options, reqWidth, reqHeight);
                    // Must be cleared, or the second decode would again return no pixels.
                    options.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeFile(srcFile.getPath(), options);
                    ExifInterface exif = new ExifInterface(srcFile.getPath());
                    // Defaults to 1 (normal) when the tag is absent. Orientations other than the
                    // three rotations, such as flips, leave the matrix as identity.
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);
                    Matrix mat = new Matrix();
                    if(orientation == ExifInterface.ORIENTATION_ROTATE_90){
                        mat.postRotate(90F);
                    }else if(orientation == ExifInterface.ORIENTATION_ROTATE_180){
                        mat.postRotate(180F);
                    }else if(orientation == ExifInterface.ORIENTATION_ROTATE_270){
                        mat.postRotate(270F);
                    }
                    bitmap = Bitmap.createBitmap(bitmap,0, 0,bitmap.getWidth(),bitmap.getHeight(),mat,true);
                    // The crop comes after the rotation, so the square is taken from the upright
                    // image.
                    bitmap = ImageUtils.cropToSquare(bitmap, reqWidth);
                }catch(Exception e){
                    e.printStackTrace();
                    bitmap = null;
                }
            }
        }
        return bitmap;
    }

    /**
     * Resolves the uri to a path, decodes it sampled toward 300x300 and rotates it by its EXIF
     * tag. Only NullPointerException and IO failures are caught, and they return null. Other
     * runtime exceptions propagate to the caller.
     */
    @Deprecated
    public static Bitmap getRotatedBitmapFromUri(Context context, Uri fileUri) {
        Bitmap bitmap = null;
        String path = null;
        try {
            path = ImageUtils.getFilePathFromUri(context, fileUri);

            BitmapFactory.Options options = new BitmapFactory.Options();

            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = ImageUtils.calculateInSampleSize(options, 300, 300);
            options.inJustDecodeBounds = false;
            bitmap = BitmapFactory.decodeFile(path, options);
            ExifInterface exif = new ExifInterface(path);

            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);

            Matrix mat = new Matrix();

            if(orientation == ExifInterface.ORIENTATION_ROTATE_90){
                mat.postRotate(90f);
            }else if(orientation == ExifInterface.ORIENTATION_ROTATE_180){
                mat.postRotate(180f);
            }else if(orientation == ExifInterface.ORIENTATION_ROTATE_270){
                mat.postRotate(270f);
            }

            // A null decode reaches getWidth here and ends in the NullPointerException handler,
            // giving null.
            return Bitmap.createBitmap(bitmap,0, 0,bitmap.getWidth(),bitmap.getHeight(),mat,true);
        }catch(NullPointerException npe){
            npe.printStackTrace();
        }
        catch(FileNotFoundException fnf){
            fnf.printStackTrace();
        }
        catch(IOException ioe){
            ioe.printStackTrace();
        }
        return null;
    }

    /**
     * Queries the media DATA column for the uri and returns the first row. A null cursor, an empty
     * result or any exception falls back to uri.getPath(). The finally block closes the cursor on
     * every path.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(uri, proj, null, null, null);
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                int column_index = cursor.getColumnIndexOrThrow(proj[0]);
                return cursor.getString(column_index);
            }
            else
                return uri.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            return uri.getPath();
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

	/**
	 * Loads the file named "paleoChallenge_" plus imageName from the files directory into the
	 * view. On failure it sets the view's image to null, clearing any previous picture, and
	 * returns false.
	 */
	public static boolean loadProfileImage(Context context, PCProfileImageView profileImageView, String imageName){
    	Bitmap image = ImageUtils.loadBitmapFromFile(context, "paleoChallenge_"+imageName);
    	if(image != null){
    		profileImageView.setImage(image);
    		return true;
    	}else{
    		profileImageView.setImage(null);
    		return false;
    	}
	}
	/**
	 * Converts dp to pixels and applies that as both width and height. The layout params class is
	 * chosen from the parent. Any parent other than a RelativeLayout must supply LinearLayout
	 * params, or the cast throws ClassCastException. The view also receives the pixel size through
	 * setSize.
	 */
	public static void setProfileImageSize(Context context, PCProfileImageView profileImageView, int sizeInDP){
		int size = dpToPx(context, sizeInDP);
	    if(profileImageView.getParent() instanceof RelativeLayout){
    		RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams)profileImageView.getLayoutParams();
    		relParams.width = size;
    		relParams.height = size;
    		profileImageView.setLayoutParams(relParams);
	    }else{
    		LinearLayout.LayoutParams linParams = (LinearLayout.LayoutParams)profileImageView.getLayoutParams();
    		linParams.width = size;
    		linParams.height = size;
    		profileImageView.setLayoutParams(linParams);
	    }
		profileImageView.setSize(size);
	}
	/**
	 * Same as setProfileImageSize, but it assumes a RelativeLayout parent without checking.
	 */
	public static void setRelativeProfileImageSize(Context context, PCProfileImageView profileImageView, int sizeInDP){
		int size = dpToPx(context, sizeInDP);
		RelativeLayout.LayoutParams relParams = (RelativeLayout.LayoutParams)profileImageView.getLayoutParams();
		relParams.width = size;
		relParams.height = size;
		profileImageView.setLayoutParams(relParams);
		profileImageView.setSize(size);
	}
	/**
	 * Returns 0 for a null context. The float result is truncated, so 45dp at density 1.5 gives
	 * 67, not 67.5.
	 */
	public static int dpToPx(Context context, int dp){
		return context != null ? (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
		        dp, context.getResources().getDisplayMetrics()) : 0;
	}
	/**
	 * Checks only the app's private files directory, never an absolute path.
	 */
	public static boolean fileExists(Context context, String fileName){
		File f = new File(context.getFilesDir(), fileName);
		return f.exists();
	}
	
	/**
	 * The context must be a support FragmentActivity or the cast throws. SHOW_IMPLICIT asks for
	 * the keyboard without forcing it.
	 */
	public static void showKeyboard(Context context, View view){
		android.support.v4.app.FragmentActivity activity = (android.support.v4.app.FragmentActivity) context;
        InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}
	
	/**
	 * Same activity cast as showKeyboard. HIDE_NOT_ALWAYS leaves a keyboard that was shown with
	 * SHOW_FORCED.
	 */
	public static void hideKeyboard(Context context, View view){
		android.support.v4.app.FragmentActivity activity = (android.support.v4.app.FragmentActivity) context;
	    InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
	    imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * Decodes a files-directory file at full size through a stream. Returns null for a null
	 * context, a missing file or any failure.
	 */
	public static Bitmap loadBitmapFromFile(Context context, String imageName){
    	Bitmap image = null;
    	FileInputStream fis;
    	if(context != null){
			try {
				File f = new File(context.getFilesDir(), imageName);
				if(f.exists()){
		    		fis = new FileInputStream(f);
		    		image = BitmapFactory.decodeStream(fis);
		    		fis.close();
		    	} 
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}catch(Exception e){
		      e.printStackTrace();
			}
    	}
    	return image;
    }

    /**
     * Does nothing when the file is absent, and the result of delete is ignored.
     */
    public static void deleteFile(Context context, String fileName){
        File file = new File(context.getFilesDir(), fileName);
        if(file.exists()){
            file.delete();
        }
    }

    /**
     * Replaces imageName in the files directory with the bitmap compressed as JPEG at quality 100,
     * so any alpha channel is lost. Exceptions are only printed. After a failed write, the old
     * file is already gone.
     */
    public static void saveBitmap(Context context, String imageName, Bitmap image){
        File file = new File(context.getFilesDir(), imageName);
        if(file.exists()){
            file.delete();
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);
            image.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Writes object with Java serialization. A null object leaves any existing file untouched. The
     * object graph must be Serializable; otherwise the write fails after the old file has already
     * been deleted.
     */
    public static void saveObject(Context context, String fileName, Object object){
    	if(object != null){
	        File file = new File(context.getFilesDir(), fileName);
	        if(file.exists()){
	            file.delete();
	        }
	        try {
	            FileOutputStream fos = new FileOutputStream(file);
	            ObjectOutputStream os = new ObjectOutputStream(fos);
	            os.writeObject(object);
	            os.close();
	        }catch(Exception e){
	            e.printStackTrace();
	        }
    	}	
    }
    
    /**
     * Returns the deserialized object, or null when the file is missing or reading fails. The
     * caller casts it to the type that saveObject stored.
     */
    public static Object readObject(Context context, String objectName){
    	Object object = null;
    	FileInputStream fis;
		try {
			File f = new File(context.getFilesDir(), objectName);
			if(f.exists()){
				fis = new FileInputStream(f);
				ObjectInputStream is = new ObjectInputStream(fis);
	    	    object = is.readObject();
	    	    is.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}
    	return object;
    }
    
    
    /**
     * Decodes path sampled toward 210 wide by 350 high, then rotates it by the EXIF orientation.
     * Returns null when decoding yields nothing or an IO error occurs.
     */
    public static Bitmap decodeThumbnail(Context context, String path){
	    Bitmap image = null;
		try {
			
			
		    BitmapFactory.Options options = new BitmapFactory.Options();

		    options.inJustDecodeBounds = true;
		    BitmapFactory.decodeFile(path, options);
	    	options.inSampleSize = calculateInSampleSize(options, 210, 350);
	    	options.inJustDecodeBounds = false;
	    	image = BitmapFactory.decodeFile(path, options);
	    	
	    	ExifInterface exif = new ExifInterface(path);
	    	int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1);

	        Matrix mat = new Matrix();

	        if(orientation == ExifInterface.ORIENTATION_ROTATE_90){
	            mat.postRotate(90f);
	        }else if(orientation == ExifInterface.ORIENTATION_ROTATE_180){
	            mat.postRotate(180f);
	        }else if(orientation == ExifInterface.ORIENTATION_ROTATE_270){
	            mat.postRotate(270f);
	        }

	        // Unlike getRotatedBitmapFromUri, this checks for a null decode directly instead of
	        // relying on a caught exception.
	        return image == null ? null : Bitmap.createBitmap(image,0, 0,image.getWidth(),image.getHeight(),mat,true);
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
		return null;
    }
    
    /**
     * Resolves three kinds of uri, tried in order. Media-store content uris use their DATA column.
     * File uris use their path. On API 19 and later, document uris are resolved by looking up
     * their image id among external images. Any other uri, or no matching row, gives an empty
     * string.
     */
    public static String getPathFromUri(Context context, Uri uri){
    	String path = "";
    	if(uri.toString().contains("content://media/external/"))
    	{
		    String[] projection = { MediaStore.Images.Media.DATA };
		    String filePath = "";
	
		    Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		    // Only the first row is read, and an empty result leaves filePath empty.
		    if (cursor.moveToFirst())
		    {
		    	 filePath  = cursor.getString(cursor.
		                  getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
		    }
		    cursor.close();
	
		    path = filePath;
    	}else if ("file".equals(uri.getScheme())){
    		path = uri.getPath();
    	}else if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)){
    		String wholeID = DocumentsContract.getDocumentId(uri);
    		// Use the part after the colon, or the whole id when it has none
    		String id = wholeID.substring(wholeID.indexOf(":") + 1);
    		String sel = MediaStore.Images.Media._ID + "=?";
    		String[] projection = { MediaStore.Images.Media.DATA };
    		// Matches the id against MediaStore _ID among external images only.
    		Cursor imageCursor  = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,projection,sel,new String[] { id }, null);
    		int columnIndex = imageCursor.getColumnIndex(projection[0]);
    		if (imageCursor.moveToFirst()) {
    		    path = imageCursor.getString(columnIndex);
    		} else {
    		    path="";
    		}
    		imageCursor.close();
    	}
    	return path;
    }

    /**
     * Maps level 1 to the pure string, 2 to primal and 3 to intro. Any other value returns null.
     */
    public static String getPaleoLevelName(Context context, int paleoLevel){
	    String paleoLevelName = null;
	    switch(paleoLevel){
		    case 3:
			    paleoLevelName = context.getString(R.string.paleo_level_intro);
			    break;
		    case 2:
			    paleoLevelName = context.getString(R.string.paleo_level_primal);
			    break;
		    case 1:
			    paleoLevelName = context.getString(R.string.paleo_level_pure);
			    break;

	    }
	    return paleoLevelName;
    }

	/**
	 * Maps id 1 to team, 2 to group and 3 to individual. Other ids return null.
	 */
	public static String getChallengeFormatName(Context context, int formatID){
		String formatName = null;
		switch (formatID){
			case 3:
				formatName = context.getString(R.string.challenge_format_individual);
				break;
			case 2:
				formatName = context.getString(R.string.challenge_format_group);
				break;
			case 1:
				formatName = context.getString(R.string.challenge_format_team);
				break;
		}
		return formatName;
	}

}
