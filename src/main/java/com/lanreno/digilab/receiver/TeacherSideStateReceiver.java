/*
 * Starts the file receiver when the teacher-server client reports CONNECTED, saving files to the
 * document storage directory, and stops it on DISCONNECTED. Broadcasts with other flags or states
 * are ignored, and missing extras read as 0.
 */
package com.lanreno.digilab.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanreno.component.ComponentManager;
import com.lanreno.digilab.net.ConnectivityState;
import com.lanreno.digilab.service.ServiceLauncher;

public class TeacherSideStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}

		int flags = intent.getIntExtra("connectivity_Flags", 0);
		if (flags == ConnectivityState.FLAGS_TEACHER_SERVER_CLIENT_STATE) {
			int stateId = intent.getIntExtra("connectivity_state_id", 0);
			// CONNECTED: connected to the teacher side
			if (stateId == ConnectivityState.CONNECTED) {
				String dirName = ComponentManager.getInstance().getFileTransferApi().getDocumentStorageDirectory();
				ServiceLauncher.getInstance().startFileReceiverAt(context, dirName);
			} else if (stateId == ConnectivityState.DISCONNECTED) {
				ServiceLauncher.getInstance().stopFileReceiver(context);
			}
		}
	}
}
