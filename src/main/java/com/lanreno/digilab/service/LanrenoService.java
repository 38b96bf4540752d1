/*
 * Holds a length-prefixed socket connection to the teacher server inside an Android service and
 * exposes it through an ILanrenoService binder. Both start intents and login calls go through
 * connectTeacher, which creates the client on first use with a 5000 timeout and 3 read tries,
 * attaches the listeners and connects. Incoming packets with a valid header are rebroadcast, and
 * connectivity changes are broadcast too. Outgoing packets from the binder are posted to a
 * HandlerThread that onBind starts and onDestroy stops. The binder thread, the listener callbacks
 * and the lifecycle methods all read and clear mTeacherServerClient.
 */
package com.lanreno.digilab.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import com.lanreno.common.toast.BroadcastHelper;
import com.lanreno.common.toast.LogUtils;
import com.lanreno.digilab.ILanrenoService;
import com.lanreno.digilab.intent.DigilabBroadcaster;
import com.lanreno.digilab.net.ConnectivityState;
import com.lanreno.digilab.net.LengthPrefixedClient;
import com.lanreno.digilab.net.SocketClient;
import com.lanreno.digilab.protocol.LoginPacket;
import com.lanreno.digilab.protocol.PacketHeader;

public class LanrenoService extends Service {
	/**
	 * Reset to null on DISCONNECTED, on logout and in onDestroy, so the next connectTeacher
	 * creates a new client.
	 */
	private LengthPrefixedClient mTeacherServerClient = null;
	/**
	 * Login packet from the most recent login call; it is registered with the teacher host on each
	 * CONNECTED event.
	 */
	private LoginPacket mStudent = null;
	/**
	 * Set by login and cleared by logout.
	 */
	private boolean mHasLoginAction = false;
	/**
	 * Created only in onBind, so sends attempted before any bind are rejected.
	 */
	private HandlerThread mBackgroundThread;
	private Handler mBackgroundHandler;

	@Override
	public IBinder onBind(Intent intent) {
		startBackgroundThread();
		return mIBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flag, int startId) {
		handleStartIntent(intent);
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		if (mTeacherServerClient != null && mTeacherServerClient.isConnected()) {
			mTeacherServerClient.disconnect();
			mTeacherServerClient = null;
		}

		stopBackgroundThread();

		super.onDestroy();
	}

	private void handleStartIntent(Intent intent) {
		// A null intent, such as the one a sticky service receives when the system restarts it,
		// skips connecting.
		if (intent == null) {
			return;
		}

		connectTeacher();
	}

	/**
	 * Builds the client once and reuses it, attaches both listeners on every call, then connects
	 * only when not already connected.
	 */
	private void connectTeacher() {
		if (mTeacherServerClient == null) {
			String teacherHost = BroadcastHelper.getDeviceId(this);
			mTeacherServerClient = new LengthPrefixedClient(teacherHost);
			mTeacherServerClient.setConnectTimeout(5000);
			mTeacherServerClient.setReadTryCount(3);
		}

		if (mTeacherServerClient != null) {
			mTeacherServerClient.setOnDataReceivedListener(new SocketClient.OnDataReceivedListener() {
				@Override
				public void onDataReceived(byte[] bytes, int count) {
					// Data shorter than a header is ignored. Every Lanreno packet is handed to all
					// five broadcasters with the same bytes, count and data type.
					if (count >= PacketHeader.HEADER_SIZE) {
						PacketHeader head = new PacketHeader(bytes);
						if (head.isLanreno()) {
							DigilabBroadcaster.sendTeachingPacket(LanrenoService.this, bytes, count, head.getDataType());
							DigilabBroadcaster.sendMacroChannelPacket(LanrenoService.this, bytes, count, head.getDataType());
							DigilabBroadcaster.sendExperimentPacket(LanrenoService.this, bytes, count, head.getDataType());
							DigilabBroadcaster.sendDigilabPacket(LanrenoService.this, bytes, count, head.getDataType());
							DigilabBroadcaster.sendTeacherCall(LanrenoService.this, bytes, count, head.getDataType());
						}
					}
				}
			});

			mTeacherServerClient.setOnConnectivityStateListener(new ConnectivityState.ConnectivityStateListener() {
				@Override
				public void onConnectivityStateChanged(int state, String extra) {
					DigilabBroadcaster.sendConnectivityState(LanrenoService.this, state, extra);
					// On CONNECTED the pending login packet is given the teacher host; on DISCONNECTED the
					// client is dropped so the next connectTeacher builds a new one.
					if (state == ConnectivityState.CONNECTED) {
						if (mStudent != null) {
							String teacherHost = BroadcastHelper.getDeviceId(LanrenoService.this);
							mStudent.registerDevice(teacherHost);
						}
						DigilabBroadcaster.sendTeacherState(LanrenoService.this, state);
					} else if (state == ConnectivityState.DISCONNECTED) {
						DigilabBroadcaster.sendTeacherState(LanrenoService.this, state);
						mTeacherServerClient = null;
						if (mHasLoginAction) {

						}
					}
				}
			});
		}

		if (mTeacherServerClient != null && !mTeacherServerClient.isConnected()) {
			mTeacherServerClient.connect();
		}
	}

	private IBinder mIBinder = new ILanrenoService.Stub() {
		@Override
		public void sendMsgToTeacherServer(final byte[] pkt) {
			// Read once so that the null check and the posted task see the same client.
			final LengthPrefixedClient client = mTeacherServerClient;
			// The packet is logged as failed and dropped when there is no client or no background
			// handler.
			if (client == null || mBackgroundHandler == null) {
				LogUtils.error(LanrenoService.this, "Fail to send msg to teacher side.");
				return;
			}

			mBackgroundHandler.post(new Runnable() {
				@Override
				public void run() {
					// Runs on the background thread, keeping socket writes off the binder thread;
					// the client captured at posting time is used even if the field was cleared since.
					client.sendBytes(pkt);
				}
			});
		}

		@Override
		public void login(String account, String password) {
			mHasLoginAction = true;
			// Replaces any earlier login packet; it is registered once the connection reaches
			// CONNECTED.
			mStudent = new LoginPacket(account, password);
			// If the client is already connected, connectTeacher does not reconnect, so this
			// packet is registered only at the next CONNECTED event.
			connectTeacher();
		}

		@Override
		public void logout() {
			// The stored login packet is kept; only the flag and the client are cleared.
			mHasLoginAction = false;
			if (mTeacherServerClient != null) {
				mTeacherServerClient.disconnect();
				mTeacherServerClient = null;
			}
		}
	};

	private void startBackgroundThread() {
		mBackgroundThread = new HandlerThread("ServiceBackground");
		mBackgroundThread.start();
		mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
	}

	private void stopBackgroundThread() {
		if (mBackgroundThread != null) {
			// quitSafely lets sends already queued finish, and join waits for the thread to end.
			// If the join is interrupted, both fields stay set.
			mBackgroundThread.quitSafely();
			try {
				mBackgroundThread.join();
				mBackgroundThread = null;
				mBackgroundHandler = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
