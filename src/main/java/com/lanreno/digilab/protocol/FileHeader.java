/*
 * Describes one file in a 61-byte little-endian record: a 2-byte mask preset from "FF", a 49-byte
 * name, an encoding flag, a compression type, then file size and compressed size as ints. parse
 * and toBytes read and write the fields in that same order, and the encoding flag decides whether
 * getName decodes the name as single-byte or wide text.
 */
package com.lanreno.digilab.protocol;

import com.lanreno.common.toast.BroadcastHelper;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class FileHeader {
  private static final String MASK = "FF";
  private byte[] szMask = new byte[2];
  private byte[] szName = new byte[49];

  /**
   * 1 selects single-byte name decoding in getName; any other value selects wide decoding.
   */
  public byte encodeType = 1;

  public byte byCompressType = 0;
  public int dwFileSize = 0;
  public int dwCompressSize = 0;

  public static final int FILE_HEADER_SIZE = 2 + 49 + 1 + 1 + 4 + 4; // 61字节

  public FileHeader() {
    byte[] bytes = BroadcastHelper.stringToBytes(MASK);
    System.arraycopy(bytes, 0, this.szMask, 0, 2);
  }

  /**
   * Reads only the first 61 bytes; a shorter array makes ByteBuffer.wrap throw
   * IndexOutOfBoundsException.
   */
  public void parse(byte[] buffers) {
    int bufLen = FILE_HEADER_SIZE;
    ByteBuffer byteBuffer = ByteBuffer.wrap(buffers, 0, bufLen);
    byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    byteBuffer.get(this.szMask);
    byteBuffer.get(this.szName);
    this.encodeType = byteBuffer.get();
    this.byCompressType = byteBuffer.get();
    this.dwFileSize = byteBuffer.getInt();
    this.dwCompressSize = byteBuffer.getInt();
  }

  public byte[] toBytes() {
    byte[] dst = new byte[FILE_HEADER_SIZE];
    ByteBuffer byteBuffer = ByteBuffer.wrap(dst);
    byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    byteBuffer.put(this.szMask);
    byteBuffer.put(this.szName);
    byteBuffer.put(this.encodeType);
    byteBuffer.put(this.byCompressType);
    byteBuffer.putInt(this.dwFileSize);
    byteBuffer.putInt(this.dwCompressSize);
    ((Buffer) byteBuffer).rewind();
    return byteBuffer.array();
  }

  /**
   * Decodes all 49 bytes, then trim removes leading and trailing characters up to U+0020, which
   * includes NUL padding.
   */
  public String getName() {
    if (this.encodeType == 1) {
      return BroadcastHelper.bytesToString(this.szName, 0, this.szName.length).trim();
    } else {
      return BroadcastHelper.bytesToWideString(this.szName, 0, this.szName.length).trim();
    }
  }

  /**
   * The two mask bytes hold "FF" as single bytes whatever encodeType says of the name.
   */
  public boolean isDefaultMask() {
    String sMask = BroadcastHelper.bytesToString(this.szMask, 0, this.szMask.length).trim();
    return sMask.compareToIgnoreCase(MASK) == 0;
  }

  /**
   * Clears the 49-byte field, then copies the name into it, keeping at most 49 bytes.
   */
  public void setName(String name) {
    byte[] bytes = BroadcastHelper.stringToBytes(name);
    Arrays.fill(this.szName, (byte) 0);
    System.arraycopy(bytes, 0, this.szName, 0, Math.min(bytes.length, this.szName.length));
  }
}
