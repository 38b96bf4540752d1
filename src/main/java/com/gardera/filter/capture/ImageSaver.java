/*
 * Stores a bitmap as a JPEG through ImageManager, taking the folder and base name from the target
 * path.
 */
package com.gardera.filter.capture;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.gardera.video.thumbnail.ImageManager;

public class ImageSaver {
	
	private final String record_TAG = "SaveImage";
	
	public ImageSaver(){
	}
	
	/**
	 * Splits the path at its last '/' and last '.': for "/pics/a.png" the folder is "/pics" and
	 * the file "a.jpg"; a path without a dot or any failure is logged and gives null.
	 */
	public Uri saveBitmap(Bitmap src, ContentResolver resolver, String path, boolean bSampled) {
		Uri uri = null;
		try {
			final long dateTaken = System.currentTimeMillis();
			int index = path.lastIndexOf(".");

			int extAt = path.lastIndexOf("/");
			String label = path.substring(extAt+1, index);
			uri = ImageManager.addImage(resolver, label, dateTaken, null, path.substring(0, extAt), label + ".jpg", src, null, bSampled);
            return uri;
		} catch (Exception e) {
			Log.e(record_TAG, "Exception while compressing image.", e);
		}

		return uri;
	}
	
	

}
