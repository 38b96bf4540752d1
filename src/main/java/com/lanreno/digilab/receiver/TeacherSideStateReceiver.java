package com.lanreno.digilab.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanreno.component.ComponentManager;
import com.lanreno.digilab.service.ServiceLauncher;

public class TeacherSideStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent == null) {
			return;
		}

		int flags = intent.getIntExtra("connectivity_Flags", 0);
		if (flags == 1) {
			int stateId = intent.getIntExtra("connectivity_state_id", 0);
			// 103: connected to the teacher side
			if (stateId == 103) {
				String dirName = ComponentManager.getInstance().getFileTransferApi().getDocumentStorageDirectory();
				ServiceLauncher.getInstance().startFileReceiverAt(context, dirName);
			} else if (stateId == 105) {
				ServiceLauncher.getInstance().stopFileReceiver(context);
			}
		}
	}
}
