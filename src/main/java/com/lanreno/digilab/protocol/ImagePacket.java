/*
 * Carries a PacketHeader followed by a variable-length payload of text, JPEG image or binary
 * bytes. Each setter fills data and then writes the header's size, mask, data type and command
 * count to match it; parse and toBytes split and join header and payload at HEADER_SIZE.
 */
package com.lanreno.digilab.protocol;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

public class ImagePacket extends BasePacket {
  public byte[] data = null;

  /**
   * Appends one NUL byte: 5 text bytes give a 6-byte payload and a header size of 6 + HEADER_SIZE.
   * A null argument changes nothing.
   */
  public void setText(byte[] text) {
    if (text == null)
      return;
    byte[] stuff = new byte[text.length + 1];
    ByteBuffer byteBuffer = ByteBuffer.wrap(stuff);
    byteBuffer.put(text);
    byteBuffer.put((byte) 0);
    this.data = byteBuffer.array();

    this.header.setSize(stuff.length + PacketHeader.HEADER_SIZE);
    this.header.setMask("Lanreno");
    this.header.setDataType(ProtocolCodec.DATA_MSG_TEXT);
    this.header.setCmdCount((byte) 1);
  }

  /**
   * Compresses to JPEG at quality 80 with no terminator; the header size is the JPEG length plus
   * HEADER_SIZE. bitmap must be non-null.
   */
  public void setBitmap(Bitmap bitmap) {
    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
    this.data = outputStream.toByteArray();

    this.header.setSize(this.data.length + PacketHeader.HEADER_SIZE);
    this.header.setMask("Lanreno");
    this.header.setDataType(ProtocolCodec.DATA_MSG_IMG);
    this.header.setCmdCount((byte) 1);
  }

  /**
   * Same NUL-terminated layout as setText; only the header data type differs.
   */
  public void setBinary(byte[] binary) {
    if (binary == null)
      return;
    byte[] stuff = new byte[binary.length + 1];
    ByteBuffer byteBuffer = ByteBuffer.wrap(stuff);
    byteBuffer.put(binary);
    byteBuffer.put((byte) 0);
    this.data = byteBuffer.array();

    this.header.setSize(stuff.length + PacketHeader.HEADER_SIZE);
    this.header.setMask("Lanreno");
    this.header.setDataType((byte) 13);
    this.header.setCmdCount((byte) 1);
  }

  /**
   * Everything after the header becomes data; a buffer of exactly HEADER_SIZE bytes leaves the
   * previous data in place.
   */
  public void parse(byte[] buffers) {
    int bufLen = buffers.length;
    if (bufLen >= PacketHeader.HEADER_SIZE)
      this.parseHeader(Arrays.copyOfRange(buffers, 0, PacketHeader.HEADER_SIZE));
    if (bufLen > PacketHeader.HEADER_SIZE) {
      this.data = new byte[bufLen - PacketHeader.HEADER_SIZE];
      System.arraycopy(buffers, PacketHeader.HEADER_SIZE, this.data, 0, this.data.length);
    }
  }

  public byte[] toBytes() {
    int totalLen = 0;
    if (this.header != null)
      totalLen += PacketHeader.HEADER_SIZE;

    if (this.data != null)
      totalLen += this.data.length;

    byte[] combine = new byte[totalLen];
    if (this.header != null)
      System.arraycopy(this.header.toBytes(), 0, combine, 0, PacketHeader.HEADER_SIZE);
    if (this.data != null)
      System.arraycopy(this.data, 0, combine, PacketHeader.HEADER_SIZE, this.data.length);

    return combine;
  }
}
