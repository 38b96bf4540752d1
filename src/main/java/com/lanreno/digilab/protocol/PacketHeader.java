/*
 * Holds the 13-byte header that starts every packet and converts it to and from little-endian
 * bytes. parse fills the fields from the front of a buffer, and the byte-array constructor just
 * calls it. toBytes writes the fields back in the same order, so a header built with the setters
 * and then serialized parses back to the same values.
 */
package com.lanreno.digilab.protocol;

import android.text.TextUtils;

import com.lanreno.common.toast.BroadcastHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Generic Packet Header
 * <p/>
 * All the packets should start with this header:
 * dwSize (4 bytes), szMask (6 bytes), byDataType, bySender, byCmdCount (1 byte each).
 * The size includes the header itself.
 */
public class PacketHeader {

	private int mDwSize = 0;
	private byte[] mSzMask = new byte[6];
	
	/*
	 * Data Type 
	 * Macro[2] 
	 * Command[1] 
	 * Data[0] 
	 * by default command
	 */
	private byte mByDataType = 1;

	/*
	 * Sender Type, 1 by default
	 */
	private byte mBySender = 1;

	/*
	 * Command Count
	 */
	private byte mByCmdCount = 0;

	public PacketHeader() {
	}

	public PacketHeader(byte[] data) {
		parse(data);
	}

	/**
	 * Reads only the first 13 bytes. A shorter array makes ByteBuffer throw
	 * BufferUnderflowException.
	 */
	public void parse(byte[] data) {
		ByteBuffer byteBuffer = ByteBuffer.wrap(data);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);

		mDwSize = byteBuffer.getInt();
		byteBuffer.get(mSzMask);
		mByDataType = byteBuffer.get();
		mBySender = byteBuffer.get();
		mByCmdCount = byteBuffer.get();
	}

	public byte[] toBytes() {
		ByteBuffer byteBuffer = ByteBuffer.wrap(new byte[HEADER_SIZE]);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		byteBuffer.putInt(mDwSize);
		byteBuffer.put(mSzMask);
		byteBuffer.put(mByDataType);
		byteBuffer.put(mBySender);
		byteBuffer.put(mByCmdCount);

		byteBuffer.rewind();

		// array() returns the whole 13-byte backing array regardless of the buffer position.
		return byteBuffer.array();
	}

	public int getDataType() {
		return mByDataType;
	}

	/**
	 * check to see if the mask is "Lanreno" as far as the field holds it (5 characters and a NUL)
	 * 
	 * @return true if the mask is "Lanreno"
	 */
	public boolean isLanreno() {
		// The last mask byte is left out, so the text is compared, ignoring case, with the first 5
		// characters of the expected mask. An empty result returns false.
		String szMask = BroadcastHelper.bytesToString(mSzMask, 0, mSzMask.length - 1);
		return (!TextUtils.isEmpty(szMask)) ? szMask.equalsIgnoreCase("Lanreno".substring(0, mSzMask.length - 1)) : false;
	}

	public int size() {
		return mDwSize;
	}

	public void setSize(int dwSize) {
		mDwSize = dwSize;
	}

	public void setMask(String szMask) {
		byte[] masks = BroadcastHelper.stringToBytes(szMask);

		// Copies at most 5 bytes and never touches the sixth, so a longer mask is cut short.
		System.arraycopy(masks, 0, mSzMask, 0, Math.min(masks.length, mSzMask.length - 1));
	}

	public void setDataType(byte byDataType) {
		mByDataType = byDataType;
	}

	public void setSender(byte bySender) {
		mBySender = bySender;
	}

	public void setCmdCount(byte byCmdCount) {
		mByCmdCount = byCmdCount;
	}

	public static final int HEADER_SIZE = 13; // int + 6-byte mask + (BYTE * 3)
}
