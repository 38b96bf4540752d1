/*
 * Process-wide singleton that starts and stops FileReceiverService and ChatService, keeping the
 * intent used for each start so the matching stop can target it. The instance is created lazily
 * through double-checked locking on a volatile field.
 */
package com.lanreno.digilab.service;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.lanreno.component.ComponentManager;

public class ServiceLauncher {
	private static volatile ServiceLauncher mInstance = null;

	private Intent mFileReceiverService = null;
	private Intent mChatService = null;

	public static ServiceLauncher getInstance() {
		if (mInstance == null) {
			synchronized (ServiceLauncher.class) {
				if (mInstance == null) {
					mInstance = new ServiceLauncher();
				}
			}
		}
		return mInstance;
	}

	private ServiceLauncher() {}

	public void startFileReceiver(Context ctx) {
		// The directory comes from the file-transfer component; when it is null or empty the
		// service is not started and no intent is kept.
		String dir = ComponentManager.getInstance().getFileTransferApi().getDocumentStorageDirectory();
		System.out.println("LanrenoSDK dir=" + dir);
		if (!TextUtils.isEmpty(dir)) {
			mFileReceiverService = FileReceiverService.createIntent(ctx, dir);
			ctx.startService(mFileReceiverService);
		}
	}

	public void startFileReceiverAt(Context context, String useDir) {
		if (!TextUtils.isEmpty(useDir)) {
			mFileReceiverService = FileReceiverService.createIntent(context, useDir);
			context.startService(mFileReceiverService);
		}
	}

	public void startChatService(Context ctx) {
		mChatService = ChatService.createIntent(ctx);
		ctx.startService(mChatService);
	}

	/**
	 * Does nothing unless a start through this instance stored an intent; stopService ends the
	 * service however many times it was started.
	 */
	public void stopFileReceiver(Context ctx) {
		if (mFileReceiverService != null) {
			ctx.stopService(mFileReceiverService);
			mFileReceiverService = null;
		}
	}

	public void stopChatService(Context ctx) {
		if (mChatService != null) {
			ctx.stopService(mChatService);
			mChatService = null;
		}
	}
}
