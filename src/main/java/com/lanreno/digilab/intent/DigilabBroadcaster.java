/*
 * Forwards data from the teacher-side connection to other apps as Android broadcasts. Each send
 * method builds an Intent on its own action and tags it with a connectivity_Flags value plus a
 * DataPacket or state extras. It then sends it either to every matching receiver or only to the
 * package returned by ActivityUtils.getReceiverPackageName. Several senders first parse the bytes
 * as a CommandPacket and drop anything that is not the command they expect. The static setters for
 * the teaching, teacher-state, experiment, file and upload sends store class names. When one of
 * these is non-empty, that send targets one exact component instead of the whole package, and the
 * value is shared by every caller for the life of the process.
 */
package com.lanreno.digilab.intent;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.lanreno.common.toast.BroadcastHelper;
import com.lanreno.common.toast.ActivityUtils;
import com.lanreno.digilab.net.ConnectivityState;
import com.lanreno.digilab.protocol.CommandPacket;
import com.lanreno.digilab.protocol.DataPacket;
import com.lanreno.digilab.protocol.ProtocolCodec;

/**
 * Has only static members, so the stored receiver names are global rather than per instance.
 */
public class DigilabBroadcaster {

	/**
	 * Shared by sendDigilabPacket and sendConnectivityState; receivers tell the two apart only by
	 * the connectivity_Flags extra.
	 */
	private static final String ACTION_DIGILAB_FILTER			= "com.lanreno.sdk.digilab";

	private static final String ACTION_CHATTING_FILTER			= "com.lanreno.sdk.chatting";

	private static final String ACTION_TEACHING_FILTER			= "com.lanreno.sdk.teaching";

	private static final String ACTION_TEACHER_CALL  			= "com.lanreno.sdk.teacher.call";

	private static final String ACTION_MACRO_CHANNEL_FILTER 	= "com.lanreno.sdk.macro.channel";

	private static final String ACTION_UPLOAD_FILES_FILTER = "com.lanreno.sdk.upload";

	private static final String ACTION_EXPERIMENT_FILTER = "com.lanreno.sdk.experiment";

	private static final String ACTION_RECEIVING_FILE_FILTER = "com.lanreno.sdk.receiving";

	private static final String ACTION_MICROSCOPE_STATE_FILTER = "com.lanreno.sdk.microscope.state";

	private static final String ACTION_TEACHER_STATE_FILTER = "com.lanreno.sdk.teacher.state";

	/**
	 * Extra keys for the upload-progress and received-file broadcasts, read by whatever receives
	 * them.
	 */
	private static final String UPLOAD_FILES_PROGRESS = "upload_files_progress";

	private static final String UPLOAD_FILES_SIZE = "upload_files_size";

	private static final String FILE_PATH = "file_path";

	private static final String FILE_NAME = "file_name";


	/**
	 * Each of these is passed as the class name of a ComponentName, with the package coming from
	 * ActivityUtils; null or empty means the broadcast goes to the whole package.
	 */
	private static String mUploadFilesReceiverPackageName;

	private static String mExperimentalReceiverPackageName;

	private static String mFileReceiverPackageName;

	private static String mTeachingReceiverPackageName;

	private static String mChatReceiverPackageName;

	private static String mTeacherSideStateReceiverPackageName;


	public static IntentFilter createDigilabFilter() {
		return new IntentFilter(ACTION_DIGILAB_FILTER);
	}

	public static IntentFilter createTeacherCallFilter() {
		return new IntentFilter(ACTION_TEACHER_CALL);
	}

	public static IntentFilter createChattingFilter() {
		final IntentFilter intentFilter = new IntentFilter(ACTION_CHATTING_FILTER);
		// Priority 999 puts a receiver registered with this filter early in the delivery order of
		// the ordered broadcast from sendChattingPacket, so it sees the packet before
		// lower-priority receivers.
		intentFilter.setPriority(999);

		return intentFilter;
	}

	public static IntentFilter createMicroscopeStateFilter() {
		return new IntentFilter(ACTION_MICROSCOPE_STATE_FILTER);
	}

	public static IntentFilter createMacroChannelFilter() {
		return new IntentFilter(ACTION_MACRO_CHANNEL_FILTER);
	}

	/**
	 * Sent to every receiver of the digilab action with no package limit; the raw bytes, size and
	 * type travel inside one DataPacket extra.
	 */
	public static void sendDigilabPacket(Context context, byte[] data, int size, int dataType) {

		final Intent intent = new Intent(ACTION_DIGILAB_FILTER);
		intent.putExtra("connectivity_Flags", ConnectivityState.FLAGS_TEACHER_SERVER_COMMAND_ARRIVED);
		intent.putExtra("com.lanreno.sdk.protocol.DataPacket", new DataPacket(data, size, dataType));

		BroadcastHelper.sendBroadcast(context, intent);
	}

	public static void sendChattingPacket(Context context, byte[] data, int size, int dataType) {

		String receiverPackage = ActivityUtils.getReceiverPackageName(context);
		// When no receiver package is known the chat packet is dropped, not broadcast to everyone.
		if (TextUtils.isEmpty(receiverPackage))
			return;

		// Send packet to specific package
		final Intent intent = new Intent(ACTION_CHATTING_FILTER);
		intent.setPackage(receiverPackage);
		intent.addFlags(16777216); // FLAG_RECEIVER_INCLUDE_BACKGROUND
		intent.putExtra("connectivity_Flags", ConnectivityState.FLAGS_TEACHER_SERVER_COMMAND_ARRIVED);
		intent.putExtra("com.lanreno.sdk.protocol.DataPacket", new DataPacket(data, size, dataType));

		// Ordered, so the priority set in createChattingFilter decides which receiver sees the
		// packet first.
		BroadcastHelper.sendOrderedBroadcast(context, intent);
	}

	/**
	 * Uses the same action as sendDigilabPacket but with the client-state flag, carrying the state
	 * id and its text instead of a DataPacket.
	 */
	public static void sendConnectivityState(Context context, int connectionState, String stateDesc) {
		final Intent intent = new Intent(ACTION_DIGILAB_FILTER);
		intent.putExtra("connectivity_Flags", ConnectivityState.FLAGS_TEACHER_SERVER_CLIENT_STATE);
		intent.putExtra("connectivity_state_id", connectionState);
		intent.putExtra("connectivity_state_desc", stateDesc);

		BroadcastHelper.sendBroadcast(context, intent);
	}

	public static void sendTeacherState(Context context, int teacherState) {

		// The local variable holds the package, while the field checked below holds the class name
		// inside it.
		String mTeacherSideStateReceiverPackage = ActivityUtils.getReceiverPackageName(context);
		if (TextUtils.isEmpty(mTeacherSideStateReceiverPackage))
			return;

		final Intent intent = new Intent(ACTION_TEACHER_STATE_FILTER);
		if(!TextUtils.isEmpty(mTeacherSideStateReceiverPackageName)){
			intent.setComponent(new ComponentName(mTeacherSideStateReceiverPackage , mTeacherSideStateReceiverPackageName));
		}else{
			intent.setPackage(mTeacherSideStateReceiverPackage);
			intent.addFlags(16777216); // FLAG_RECEIVER_INCLUDE_BACKGROUND
		}
		intent.putExtra("connectivity_Flags", ConnectivityState.FLAGS_TEACHER_SERVER_CLIENT_STATE);
		intent.putExtra("connectivity_state_id", teacherState);
		// Sent straight through the Context rather than BroadcastHelper, and carries only the
		// state id with no description.
		context.sendBroadcast(intent);

	}

	public static void sendTeachingPacket(Context context, byte[] data, int size, int dataType) {
		boolean teaching = false;
		// Only a packet of data type 1 is parsed as a command; anything else is never forwarded.
		if (dataType == ProtocolCodec.DATA_TYPE_CMD) {
			CommandPacket commandPacket = new CommandPacket();
			commandPacket.parse(data);
			// A parse that leaves item null counts as not teaching, so the packet is dropped.
			if (commandPacket.item != null) {
				teaching = commandPacket.isTeach();
			}
		}
		if (!teaching)
			return;

		// The receiver package is looked up only after the packet has passed the teaching check,
		// so filtered packets cost no lookup.
		String mTeachingReceiverPackage = ActivityUtils.getReceiverPackageName(context);
		if (TextUtils.isEmpty(mTeachingReceiverPackage))
			return;

		final Intent intent = new Intent(ACTION_TEACHING_FILTER);
		// Same targeting rule as sendTeacherState, but without the background flag in the
		// package-wide case.
		if(!TextUtils.isEmpty(mTeachingReceiverPackageName)){
			intent.setComponent(new ComponentName(mTeachingReceiverPackage , mTeachingReceiverPackageName));
		}else{
			intent.setPackage(mTeachingReceiverPackage);
		}
		intent.putExtra("connectivity_Flags", ConnectivityState.FLAGS_TEACHER_SERVER_COMMAND_ARRIVED);
		intent.putExtra("com.lanreno.sdk.protocol.DataPacket", new DataPacket(data, size, dataType));
		context.sendBroadcast(intent);
	}

	/**
	 * Unlike the other packet senders, this does no receiver lookup: a call command goes to any
	 * receiver using createTeacherCallFilter, with no DataPacket.
	 */
	public static void sendTeacherCall(Context context, byte[] data, int size, int dataType) {
		if (dataType == ProtocolCodec.DATA_TYPE_CMD) {
			CommandPacket commandPacket = new CommandPacket();
			commandPacket.parse(data);
			if (commandPacket.item != null) {
				if (commandPacket.isCall()) {
					Intent intent = new Intent(ACTION_TEACHER_CALL);
					intent.putExtra("connectivity_Flags", ConnectivityState.FLAGS_TEACHER_CALL_COMMAND_ARRIVED);
					// The command's wParam is passed on under the state-id key, so receivers read
					// it as the call value.
					intent.putExtra("connectivity_state_id", commandPacket.item.wParam);
					BroadcastHelper.sendBroadcast(context, intent);
				}
			}
		}
	}

	public static void sendMacroChannelPacket(Context context, byte[] data, int size, int dataType) {

		boolean sendable = false;
		if (dataType == ProtocolCodec.DATA_TYPE_CMD) {
			CommandPacket commandPacket = new CommandPacket();
			commandPacket.parse(data);
			// Any one of the three projection commands makes the packet sendable; every other
			// command, and every non-command data type, stops here.
			if (commandPacket.isProjectionMacroOn() || commandPacket.isProjectionScreenOn() || commandPacket.isProjectionOff()) {
				sendable = true;
			}
		}

		if (!sendable)
			return;

		String receiverPackage = ActivityUtils.getReceiverPackageName(context);
		if (TextUtils.isEmpty(receiverPackage))
			return;

		// Send packet to specific package
		final Intent intent = new Intent(ACTION_MACRO_CHANNEL_FILTER);
		intent.setPackage(receiverPackage);
		intent.addFlags(16777216); // FLAG_RECEIVER_INCLUDE_BACKGROUND
		intent.putExtra("connectivity_Flags", ConnectivityState.FLAGS_TEACHER_SERVER_COMMAND_ARRIVED);
		intent.putExtra("com.lanreno.sdk.protocol.DataPacket", new DataPacket(data, size, dataType));

		// Ordered like the chat packet, through the same helper.
		BroadcastHelper.sendOrderedBroadcast(context, intent);
	}

	/**
	 * Forwards matching packets without parsing their bytes, unlike the teaching, call and
	 * macro-channel senders.
	 */
	public static void sendExperimentPacket(Context context, byte[] data, int size, int dataType) {

		// Only packets of data type 2 are forwarded.
		if (dataType != ProtocolCodec.DATA_TYPE_MACRO)
			return;

		String receiverPackage = ActivityUtils.getReceiverPackageName(context);
		if (TextUtils.isEmpty(receiverPackage))
			return;

		// Send packet to specific package
		final Intent intent = new Intent(ACTION_EXPERIMENT_FILTER);
		if(!TextUtils.isEmpty(mExperimentalReceiverPackageName)){
			intent.setComponent(new ComponentName(receiverPackage , mExperimentalReceiverPackageName));
		}else{
			intent.setPackage(receiverPackage);
		}
		intent.putExtra("connectivity_Flags", ConnectivityState.FLAGS_TEACHER_SERVER_COMMAND_ARRIVED);
		intent.putExtra("com.lanreno.sdk.protocol.DataPacket", new DataPacket(data, size, dataType));
		context.sendBroadcast(intent);
	}

	/**
	 * Carries only the path and file name strings, with no connectivity_Flags or DataPacket extra.
	 */
	public static void sendReceivingFile(Context context, String path, String fileName) {

		String receiverPackage = ActivityUtils.getReceiverPackageName(context);
		if (TextUtils.isEmpty(receiverPackage))
			return;

		final Intent intent = new Intent(ACTION_RECEIVING_FILE_FILTER);
		if(!TextUtils.isEmpty(mFileReceiverPackageName)){
			intent.setComponent(new ComponentName(receiverPackage , mFileReceiverPackageName));
		}else{
			intent.setPackage(receiverPackage);
			intent.addFlags(16777216); // FLAG_RECEIVER_INCLUDE_BACKGROUND
		}
		intent.putExtra(FILE_PATH, path);
		intent.putExtra(FILE_NAME, fileName);
		context.sendBroadcast(intent);
	}

	/**
	 * Sends the counts as given; e.g. totalLength 20000 and loadedLength 5000 arrive as
	 * upload_files_size 20000 and upload_files_progress 5000.
	 */
	public static void sendUploadProgress(Context context, int totalLength, int loadedLength){

		String receiverPackage = ActivityUtils.getReceiverPackageName(context);
		if (TextUtils.isEmpty(receiverPackage))
			return;

		final Intent intent = new Intent(ACTION_UPLOAD_FILES_FILTER);
		if(!TextUtils.isEmpty(mUploadFilesReceiverPackageName)){
			intent.setComponent(new ComponentName(receiverPackage , mUploadFilesReceiverPackageName));
		}else{
			intent.setPackage(receiverPackage);
		}
		intent.putExtra(UPLOAD_FILES_SIZE, totalLength);
		intent.putExtra(UPLOAD_FILES_PROGRESS, loadedLength);
		context.sendBroadcast(intent);
	}

	/**
	 * Takes effect on the next sendUploadProgress; null or an empty string returns to package-wide
	 * delivery.
	 */
	public static void setUploadFilesReceiver(String mUploadFilesReceiverPackage) {
		DigilabBroadcaster.mUploadFilesReceiverPackageName = mUploadFilesReceiverPackage;
	}

	public static void setFileReceiver(String fileReceiverPackageName) {
		DigilabBroadcaster.mFileReceiverPackageName = fileReceiverPackageName;
	}

	public static void setExperimentalReceiver(String experimentalReceiverPackageName) {
		DigilabBroadcaster.mExperimentalReceiverPackageName = experimentalReceiverPackageName;
	}

	public static void setTeachingReceiver(String mTeachingReceiverPackageName) {
		DigilabBroadcaster.mTeachingReceiverPackageName = mTeachingReceiverPackageName;
	}

	public static void setChatReceiver(String mChatReceiverPackageName) {
		DigilabBroadcaster.mChatReceiverPackageName = mChatReceiverPackageName;
	}

	public static void setTeacherSideStateReceiver(String mTeacherSideStateReceiverPackageName) {
		DigilabBroadcaster.mTeacherSideStateReceiverPackageName = mTeacherSideStateReceiverPackageName;
	}

}
