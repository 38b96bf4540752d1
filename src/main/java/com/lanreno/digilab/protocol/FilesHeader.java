/*
 * Reads and writes a 12-byte little-endian header that comes before a group of files: a 6-byte
 * signature, a file count, a file type and a total size. The signature is checked and set through
 * its first five bytes, and setSignature never writes the sixth.
 */
package com.lanreno.digilab.protocol;

import android.text.TextUtils;

import com.lanreno.common.toast.BroadcastHelper;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FilesHeader {
  private byte[] mSzMask = new byte[6];

  /**
   * Java bytes are signed, so a count or type above 127 reads as negative.
   */
  public byte byFileCount = 0;
  public byte byFileType = 0;
  public int dwSize = 0;

  public static final int FILES_HEADER_SIZE = 6 + 1 + 1 + 4;  // 12字节

  /**
   * Needs at least 12 bytes; a shorter array makes get throw BufferUnderflowException.
   */
  public void parse(byte[] buffer) {
    ByteBuffer byteBuffer = ByteBuffer.wrap(buffer);
    byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    byteBuffer.get(this.mSzMask);
    this.byFileCount = byteBuffer.get();
    this.byFileType = byteBuffer.get();
    this.dwSize = byteBuffer.getInt();
  }

  /**
   * Writes the fields back in the order parse reads them, so a parsed header round-trips byte for
   * byte.
   */
  public byte[] toBytes() {
    byte[] dst = new byte[FILES_HEADER_SIZE];
    ByteBuffer byteBuffer = ByteBuffer.wrap(dst);
    byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
    byteBuffer.put(this.mSzMask);
    byteBuffer.put(this.byFileCount);
    byteBuffer.put(this.byFileType);
    byteBuffer.putInt(this.dwSize);
    ((Buffer) byteBuffer).rewind();
    return byteBuffer.array();
  }

  /**
   * The last signature byte is the NUL, leaving five characters compared to the same prefix of
   * "Lanreno" ignoring case.
   */
  public boolean isValidSignature() {
    String s = BroadcastHelper.bytesToString(this.mSzMask, 0, this.mSzMask.length - 1);
    return !TextUtils.isEmpty(s) ? s.equalsIgnoreCase("Lanreno".substring(0, this.mSzMask.length - 1)) : false;

  }

  /**
   * Copies at most 5 bytes, leaving the NUL that isValidSignature expects.
   */
  public void setSignature(String signature) {
    byte[] buffer = BroadcastHelper.stringToBytes(signature);
    System.arraycopy(buffer, 0, mSzMask, 0, Math.min(buffer.length, mSzMask.length - 1));
  }
}
