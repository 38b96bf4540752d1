/*
 * Splits a received video packet into three parts: the 13-byte generic header, a 40-byte video
 * header and the remaining frame payload. The generic header goes to the inherited parseHeader.
 * The video header goes to an inner VideoHeader, which is created once and reused on later parses.
 * The payload is copied into data.
 */
package com.lanreno.digilab.protocol;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class VideoPacket extends BasePacket {

	public VideoHeader videoHeader = null;

	public byte[] data = null;

	@Override
	public void parse(byte[] vedioData) {
		int len = vedioData.length;

		if (len >= PacketHeader.HEADER_SIZE) {
			parseHeader(Arrays.copyOfRange(vedioData, 0, PacketHeader.HEADER_SIZE));
		}

		if (len >= VideoHeader.VIDEO_HEADER_SIZE) {
			parseVideoHeader(Arrays.copyOfRange(vedioData, PacketHeader.HEADER_SIZE, PacketHeader.HEADER_SIZE + VideoHeader.VIDEO_HEADER_SIZE));
		}

		if (len >= PacketHeader.HEADER_SIZE + VideoHeader.VIDEO_HEADER_SIZE) {
			// The payload starts at byte 53, so a 1053-byte packet yields 1000 bytes of data.
			// Shorter input leaves data as it was.
			data = Arrays.copyOfRange(vedioData, PacketHeader.HEADER_SIZE + VideoHeader.VIDEO_HEADER_SIZE, len);
		}

	}

	public void parseVideoHeader(byte[] videoHeaderData) {
		if (videoHeader == null) {
			videoHeader = new VideoHeader();
		}

		videoHeader.parse(videoHeaderData);
	}

	public class VideoHeader {
		/**
		 * This is the sum of the fields parse reads: 7 + 2 + 3 + 4 + 20 + 4 = 40 bytes.
		 */
		public static final int VIDEO_HEADER_SIZE = 40;

		public String szMask = ""; // 标识符（7个字节）
		public short wVer = 0; // 版本号
		public byte byType = 0; // 服务类型（1:课堂
		public byte bKeyFrame = 0; // 是否是关键帧
		public byte byCompressType = 0; // 压缩类型
		public short wWidth = 0; // 图像宽度;
		public short wHeight = 0; // 图像高度;
		public int dwFrameId = 0; // 帧序号
		public int iField = 0; // 隔行扫描, 奇数帧或偶数帧
		public int iFrameType = 0; // 帧类型
		public int dwSize = 0; // 帧数据总长度
		public int nPos = 0; // 整帧偏移地址，基于0
		public short nLen = 0; // 本包数据长度
		public short nPackageCount = 0;

		public void parse(byte[] data) {
			ByteBuffer byteBuffer = ByteBuffer.wrap(data);
			byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

			byte[] szMask = new byte[7];
			byteBuffer.get(szMask);
			// Decoded with the platform default charset. Trailing zero bytes stay in the string.
			this.szMask = new String(szMask);

			wVer = byteBuffer.getShort();
			byType = byteBuffer.get();
			bKeyFrame = byteBuffer.get();
			byCompressType = byteBuffer.get();
			wWidth = byteBuffer.getShort();
			wHeight = byteBuffer.getShort();
			dwFrameId = byteBuffer.getInt();
			iField = byteBuffer.getInt();
			iFrameType = byteBuffer.getInt();
			dwSize = byteBuffer.getInt();
			nPos = byteBuffer.getInt();
			nLen = byteBuffer.getShort();
			nPackageCount = byteBuffer.getShort();
		}
	}
}
