/*
 * Plain holder for one media item's name, content uri, thumbnail and capture time; getLatestMedia
 * compares items by dateTaken.
 */
package com.lanreno.media.store;

import android.graphics.Bitmap;
import android.net.Uri;

public class MediaInfo {
	
	public Uri uri;
	public Bitmap bitmap;
	public long dateTaken;
	public String displayName;
	
	public MediaInfo(){
		uri = null;
		bitmap = null;
		dateTaken = 0;
		displayName = null;
	}
	
	public MediaInfo(String displayName, Uri uri, Bitmap bitmap, long dateTaken) {
		this.displayName = displayName;
		this.uri = uri;
		this.bitmap = bitmap;
		this.dateTaken = dateTaken;
	}
}
