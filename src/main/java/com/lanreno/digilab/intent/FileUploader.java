/*
 * Uploads local files over a FileReceiverClient connection as one framed stream. upload only
 * starts the connection; the sending runs from the connectivity callback once the client reports
 * CONNECTED, on whatever thread delivers that callback. The stream is a 12-byte collection header,
 * then for each file a 61-byte file header and its raw bytes, after which the connection is
 * closed. An optional UploadProgressListener is told before sending, at the start of each file and
 * after the loop finishes.
 */
package com.lanreno.digilab.intent;

import com.lanreno.digilab.net.ConnectivityState;
import com.lanreno.digilab.net.ConnectivityState.ConnectivityStateListener;
import com.lanreno.digilab.net.FileReceiverClient;
import com.lanreno.digilab.protocol.FileHeader;
import com.lanreno.digilab.protocol.FilesHeader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class FileUploader {

	/**
	 * Null means no callbacks; it must be set before the connection opens for onPreExecute to be
	 * seen.
	 */
	private UploadProgressListener mOnUploadProgressListener = null;

	public void upload(final String host, final List<String> filePaths) {

		// A new client per call, so each upload has its own connection; filePaths is only read
		// later, when the callback fires.
		final FileReceiverClient fileTransfer = new FileReceiverClient(host);

		fileTransfer.setOnConnectivityStateListener(new ConnectivityStateListener() {

			@Override
			public void onConnectivityStateChanged(int connectivityState, String stateDesc) {
				// Start sending once the connection is established
				if(connectivityState == ConnectivityState.CONNECTED)
					sendFiles(fileTransfer, filePaths);
			}
		});

		// Returns at once; if the client never reports CONNECTED, nothing is sent and no callback
		// runs.
		fileTransfer.connect();
	}

	private void sendFiles(FileReceiverClient fileTransfer, List<String> filePaths) {

		if (mOnUploadProgressListener != null)
			mOnUploadProgressListener.onPreExecute();

		// Parse Files
		List<File> fileList = new ArrayList<File>();
		int size = filePaths.size();
		int payloadSize = 0;
		for (int i = 0; i < size; i++) {
			String path = filePaths.get(i);
			File file = new File(path);
			fileList.add(file);
			// A path with no file adds 0, because File.length returns 0 for it.
			payloadSize += file.length();
		}

		// Send Headers
		FilesHeader filesHeader = new FilesHeader();
		filesHeader.setSignature("Lanreno");
		// The count is cast to one byte, so e.g. 300 files are announced as 44.
		filesHeader.byFileCount = (byte) size;
		// The total includes every file header: two files of 100 and 300 bytes give 400 + 2 * 61 =
		// 522.
		filesHeader.dwSize = payloadSize + (size * 61);
		fileTransfer.sendBytesRange(filesHeader.toBytes(), 0, 12);

		// Send Files
		for (int i = 0; i < size; i++) {

			if (mOnUploadProgressListener != null)
				mOnUploadProgressListener.onFileStarted(i);

			File file = fileList.get(i);
			FileHeader fileHeader = new FileHeader();
			fileHeader.setName(file.getName());
			fileHeader.dwCompressSize = (int) file.length();
			fileHeader.dwFileSize = fileHeader.dwCompressSize;
			fileHeader.byCompressType = 0;
			// Send file header
			fileTransfer.sendBytesRange(fileHeader.toBytes(), 0, 61);

			// Send file contents
			final int bufferSize = 1024 * 10;
			byte buffer[] = new byte[bufferSize];

			InputStream inputStream = null;

			try {
				inputStream = new FileInputStream(file);
				int remained = fileHeader.dwFileSize;
				while (remained > 0) {
					// At most bufferSize / 5 = 2048 bytes are read per pass, so a 5000-byte file
					// goes out as 2048, 2048 and 904.
					int sizeToRead = (remained > (bufferSize / 5) ? (bufferSize / 5) : remained);
					int readSize = inputStream.read(buffer, 0, sizeToRead);
					// A -1 from read ends this file early, and the next file's header follows
					// straight after.
					if (readSize != -1) {
						fileTransfer.sendBytesRange(buffer, 0, readSize);
						remained -= readSize;
					} else {
						break;
					}
				}

			} catch (IOException e) {
				// A read failure is logged and the upload is abandoned without reporting completion.
				e.printStackTrace();
				fileTransfer.disconnect();
				return;
			} finally {
				// Closing in finally releases the stream on both the normal path and the early
				// return.
				try {
					if (inputStream != null)
						inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		// Disconnect from DigiLab
		fileTransfer.disconnect();

		// Reached after disconnect even if some files ended before their declared size.
		if (mOnUploadProgressListener != null)
			mOnUploadProgressListener.onUploadComplete();
	}

	public void setUploadProgressListener(UploadProgressListener listener){
		mOnUploadProgressListener = listener;
	}

	/**
	 * Callbacks run on the thread that runs sendFiles, with a zero-based index passed to
	 * onFileStarted.
	 */
	public interface UploadProgressListener{
		void onPreExecute();
		void onFileStarted(int fileIndex);
		void onUploadComplete();
	}
}
