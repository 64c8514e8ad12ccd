/*
 * Process-wide image loader that reads bitmaps from the app's private files directory, with memory
 * caching turned on by init. init must run before getInstance, which otherwise returns null.
 * loadFromDisk decodes the named file. If that gives nothing, it opens the file in append mode so
 * the file exists, then decodes once more.
 */
package com.elvivik.paleochallenge.utils;

import android.graphics.Bitmap;

import com.elvivik.paleochallenge.PCApplication;
import com.elvivik.paleochallenge.publica.view.PublicaImageView;

import java.io.File;
import java.io.FileOutputStream;

public class ImageFileCache extends ImageLoader {
	
    private static ImageFileCache instance;

	public ImageFileCache(PCApplication context, boolean withMemCache) {
		super(context, withMemCache);
	}
	
	public static ImageFileCache getInstance() {
		return instance;
	}
	public static void init(PCApplication context) {
		// Replaces any earlier instance, and callers that already hold the old one keep it.
		instance = new ImageFileCache(context, true);
	}
	
	@Override
	public Bitmap loadFromDisk(String filename, PublicaImageView view) {
	    Bitmap b = null;
        try {
        	File f;
        	
			f = new File(getContext().getFilesDir(), filename);

	        b = ImageUtils.decodeBitmapFromFile(f, super.getContext());
	        if(b == null){
                 try {
                     // For a non-empty name, make sure the file exists (append keeps its bytes) and try again
                     if(!filename.equals("")){
                         FileOutputStream fos = new FileOutputStream(f, true);
                         fos.close();

                         // Reload the bitmap
                         b = ImageUtils.decodeBitmapFromFile(f, super.getContext());
                     }
                 }catch(Exception e){
                     e.printStackTrace();
                 }
	        }
        }catch(Exception e){
            e.printStackTrace();
        }
        // Null when the file is missing, empty or undecodable, when the name is empty, or when any
        // step throws.
        return b;
	}
	
	
}
