/*
 * Wraps MediaCodec encoder output into video packets and holds the protocol's shared constants.
 * encodeFrame copies each output buffer. A codec-config buffer is kept in the static configBytes
 * and yields null, and later key frames get that config prepended. buildPacket then frames every
 * result behind a PacketHeader. configBytes is static, so every encoder feeding encodeFrame shares
 * one stored config.
 */
package com.lanreno.digilab.protocol;

import android.media.MediaCodec;

import java.nio.ByteBuffer;

public class ProtocolCodec {

	public static byte[] encodeFrame(ByteBuffer output, MediaCodec.BufferInfo mBufferInfo, int width, int height) {
		byte[] outData = new byte[mBufferInfo.size];
		// Reads mBufferInfo.size bytes starting at the buffer's current position and advances that
		// position, so the position must already point at the frame data.
		output.get(outData);
		if (mBufferInfo.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {
			// 存储pps sps 视频信息
			configBytes = new byte[mBufferInfo.size];
			configBytes = outData;
			// Callers must skip the null. Config data is never sent on its own, only in front of a
			// later key frame.
			return null;
		} else if (mBufferInfo.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME && configBytes != null) {
			// 针对关键帧 需要加上pps sps关键帧才能正常解码
			byte[] keyFrame = new byte[mBufferInfo.size + configBytes.length];
			System.arraycopy(configBytes, 0, keyFrame, 0, configBytes.length);
			System.arraycopy(outData, 0, keyFrame, configBytes.length, outData.length);
			return buildPacket(keyFrame, (short) width, (short) height, mBufferInfo.flags);
		} else {
			// Key frames that arrive before any config also land here. They are still marked as
			// key frames but carry no SPS/PPS.
			return buildPacket(outData, (short) width, (short) height, mBufferInfo.flags);
		}
	}
	
	private static byte[] configBytes;

	private static byte[] buildPacket(byte[] frameData, short width, short height, int flag) {

		// header + key frame flag + width + height + video_data;
		if (flag == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
			PacketHeader header = new PacketHeader();
			header.setMask(CMD_LANRENO_MASK);
			// The size covers the header, the flag byte and two shorts. For example, a 1000-byte
			// frame gives 1000 + 13 + 1 + 2 + 2 = 1018.
			header.setSize(frameData.length + PacketHeader.HEADER_SIZE + 1 + 2 + 2);
			header.setDataType((byte) 10);

			ByteBuffer byteBuffer = ByteBuffer.allocate(header.size());
			byteBuffer.put(header.toBytes());
			// Key-frame marker 1. Width and height follow as shorts in ByteBuffer's default
			// big-endian order, while the header bytes arrive already little-endian from
			// PacketHeader.
			byteBuffer.put((byte) 1);
			byteBuffer.putShort(width);
			byteBuffer.putShort(height);
			byteBuffer.put(frameData, 0, frameData.length);

			byteBuffer.rewind();

			return byteBuffer.array();
		} else {
			PacketHeader header = new PacketHeader();
			header.setMask(CMD_LANRENO_MASK);
			header.setSize(frameData.length + PacketHeader.HEADER_SIZE + 1 + 2 + 2);
			header.setDataType((byte) 10);
			ByteBuffer byteBuffer = ByteBuffer.allocate(header.size());
			byteBuffer.put(header.toBytes());
			// Non-key frames carry marker 0; the layout is otherwise identical.
			byteBuffer.put((byte) 0);
			byteBuffer.putShort(width);
			byteBuffer.putShort(height);
			byteBuffer.put(frameData, 0, frameData.length);

			byteBuffer.rewind();

			return byteBuffer.array();
		}
	}

	public static final byte DATA_TYPE_VIDEO = 0;// 资源数据包指令
	public static final byte DATA_TYPE_CMD = 1;// 媒体数据包指令
	public static final byte DATA_TYPE_MACRO = 2;// 宏数据
	public static final byte DATA_TYPE_HEARTBEAT = 3;// 心跳包

	public static final byte DATA_MSG_TEXT = 4; // 文本（聊天）
	public static final byte DATA_MSG_IMG = 5; // 图片（老师桌面截屏）
	public static final byte DATA_MSG_PPT = 6; // PPT
	public static final byte DATA_DEVICE_ADDRESS = 8; // 接收设备手机通知地址
	public static final byte DATA_DEVICE_STATUS = 9; // 设备状态信息

	public static final byte DATA_MSG_AUDIO = 13; // 语音（聊天）

	public static final int CMD_SERVER_BROADIMAGE = 0x250;

	/**
	 * CMD_CALL,学生主动和老师通话,lparam作为参数传递到老师端。
	 */
	public static final int CMD_CALL = 0x301;

	public static final String CMD_LANRENO_MASK = "Lanreno";

	/**
	 * 教学
	 */
	public static final int PORT_TEACHING = 21003;

	/**
	 * for Device register
	 */
	public static final int PORT_DEVICE_REGISTER = 21005;
	/**
	 * for File receiver
	 */
	public static final int PORT_FILE_RECEIVER = 21008;
	/**
	 * for teacher IP
	 */
	public static final int PORT_TEACHER_SERVER = 21010;
	/**
	 * for chat
	 */
	public static final int PORT_CHAT = 21011;

	// ======================================================================================
	// constants
	public static final String TEACHER_SERVER_IP_DOT_10 = ".10";

	/**
	 * 教学模式 -- 无
	 */
	public static final byte TEACHING_MODE_NONE = 0;
	/**
	 * 教学模式 -- 强制
	 */
	public static final byte TEACHING_MODE_MANDATORY = 1;
	/**
	 * 教学模式 -- 非强制
	 */
	public static final byte TEACHING_MODE_NOT_MANDATORY = 2;

}
