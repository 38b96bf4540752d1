/*
 * Asks the system media scanner to scan one file. The constructor connects, the connected callback
 * scans the file with no MIME type, and the completion callback disconnects before notifying the
 * optional listener.
 */
package com.lanreno.media.store;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import java.io.File;

public class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient{

	private MediaScannerConnection mMs;
	private File mFile;
	
	private OnScanCompletedListener mCallback = null;
	
	public interface OnScanCompletedListener {
		public void onScanCompleted(String path, Uri uri);
	}
	
	public MediaScanner(Context context, String filepath, OnScanCompletedListener listener) {
		this(context, new File(filepath), listener);
	}
	
	public MediaScanner(Context context, File file, OnScanCompletedListener listener) {

		mFile = file;
		mCallback = listener;
		
		mMs = new MediaScannerConnection(context, this);
        mMs.connect();
	}
	
	@Override
	public void onMediaScannerConnected() {
		mMs.scanFile(mFile.getAbsolutePath(), null);
	}

	@Override
	public void onScanCompleted(String path, Uri uri) {
		// Since the scan is only issued on connect, disconnecting here means each instance
		// performs a single scan; the listener is called afterwards.
		mMs.disconnect();
		
		if(mCallback != null) {
			mCallback.onScanCompleted(path, uri);
		}
	}

}
