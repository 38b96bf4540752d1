/*
 * Keeps one length-prefixed connection to the chat port on the teacher server and relays traffic
 * both ways. The client is created lazily, by a start intent or by the first bind. Incoming
 * packets with the expected mask are rebroadcast by data type, and bound callers send through the
 * binder's sendMsgToChatServer. onDestroy disconnects and clears the client, so a later start
 * builds a new one.
 */
package com.lanreno.digilab.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;

import com.lanreno.common.toast.BitmapUtils;
import com.lanreno.common.toast.BroadcastHelper;
import com.lanreno.common.toast.LogUtils;
import com.lanreno.digilab.IChatService;
import com.lanreno.digilab.intent.DigilabBroadcaster;
import com.lanreno.digilab.net.LengthPrefixedClient;
import com.lanreno.digilab.net.SocketClient;
import com.lanreno.digilab.protocol.ImagePacket;
import com.lanreno.digilab.protocol.PacketHeader;
import com.lanreno.digilab.protocol.ProtocolCodec;
import com.lanreno.media.storage.MediaDirs;

import java.io.File;

/*
 * 	1. send messages to teacher side.
 *  2. get the messages which are sent from the teacher terminal.
 *  
 * You should pass an Intent which is created by using "createIntent" to start the service 
 */
public class ChatService extends Service {

	/**
	 * 
	 * @param context
	 * 
	 * @return an Intent to pass to Context.startService(Intent) or
	 *         Context.bindService(Intent, ServiceConnection, int)
	 */
	public static Intent createIntent(Context context) {
		Intent i = new Intent(context, ChatService.class);
		i.putExtra(EXTRA_ACTION, ACTION_CREATE_CHAT_ROOM);
		return i;
	}

	@Override
	public IBinder onBind(Intent arg0) {
		// Binding also starts the client, so a bound caller can send without a separate start
		// intent.
		startClient();

		return mIBinder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
	    handleIntent(intent);
	    
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}
	
	private void handleIntent(Intent intent) {
		if (intent == null) {
			return;
		}
		
		int action = intent.getIntExtra(EXTRA_ACTION, 0);
		if (action == ACTION_CREATE_CHAT_ROOM) {
			startClient();
		}
	}

	private void startClient() {
		// This guard makes repeated starts and binds reuse the existing connection.
		if (mTeacherServerClient != null) {
			return;
		}

		String host = BroadcastHelper.getTeacherServerIp(this);
		mTeacherServerClient = new LengthPrefixedClient(host, ProtocolCodec.PORT_CHAT);
		mTeacherServerClient.setOnDataReceivedListener(new SocketClient.OnDataReceivedListener() {

			@Override
			public void onDataReceived(byte[] data, int size) {
				// Anything shorter than the 13-byte header is dropped before parsing, which would
				// otherwise underflow.
				if (size >= PacketHeader.HEADER_SIZE) {
					PacketHeader header = new PacketHeader(data);
					if (header.isLanreno()) {
						if (header.getDataType() == ProtocolCodec.DATA_MSG_IMG) {
							// images are saved to a file; only the path is passed on
							String imgPath = saveImage(data);

							// Receivers get the saved file path as bytes, with its own length,
							// instead of the raw image packet.
							byte[] cmd = BroadcastHelper.stringToBytes(imgPath);

							DigilabBroadcaster.sendChattingPacket(ChatService.this, cmd, cmd.length, header.getDataType());
						} else {
							// Other types pass on the whole packet, header included.
							DigilabBroadcaster.sendChattingPacket(ChatService.this, data, size, header.getDataType());
						}
					}
				}
			}
		});
		mTeacherServerClient.connect();
		
		LogUtils.info(this, "--> Start");
	}

	@Override
	public void onDestroy() {
		if (mTeacherServerClient != null) {
			mTeacherServerClient.disconnect();
			mTeacherServerClient = null;
		}
		
		LogUtils.info(this, "--> End");
		
		super.onDestroy();
	}

	private String saveImage(byte[] data) {
		ImagePacket imagePacket = new ImagePacket();
		imagePacket.parse(data);

		// decodeByteArray returns null for bytes that are not a decodable image.
		Bitmap bm = BitmapFactory.decodeByteArray(imagePacket.data, 0, imagePacket.data.length);

		// Each image gets a newly generated name inside the directory from
		// MediaDirs.getPicturesDir.
		String filePath = MediaDirs.getPicturesDir(this).getAbsolutePath() + File.separator + BroadcastHelper.createFileName("jpg");

		BitmapUtils.saveBitmap(bm, filePath);

		return filePath;
	}
	
	private static final int ACTION_CREATE_CHAT_ROOM = 0x01;
	private static final String EXTRA_ACTION = "com.lanreno.sdk.service.ChatService.extra.action";
	
	private LengthPrefixedClient mTeacherServerClient = null;
	private IBinder mIBinder = new IChatService.ChatServiceStub() {

		@Override
		public boolean sendMsgToChatServer(byte[] msgData) {
			// Reports false when no client exists, for example before any start or bind, or after
			// onDestroy. Otherwise it returns the client's own send result.
			boolean bSent = false;
			if (mTeacherServerClient != null) {
				bSent = mTeacherServerClient.sendBytes(msgData);
			} else {
				LogUtils.error(ChatService.this, "mTeacherServerClient is null.");
				LogUtils.error(ChatService.this, "Fail to send msg to teacher side.");
			}

			return bSent;
		}
	};
}
