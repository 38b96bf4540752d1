/*
 * Encodes and decodes a command message laid out as a PacketHeader, a 7-byte CommandBody and a
 * 16-byte CommandItem, in that order, with multi-byte fields little-endian. parse slices the input
 * at fixed offsets and hands each slice to its part, and toBytes writes the parts back at the same
 * offsets. buildPacket adds a 40-byte package-name slot and a 20-byte activity-name slot after the
 * item. The is* checks read only the item's uCommand, so they depend on parse or the caller having
 * filled the item.
 */
package com.lanreno.digilab.protocol;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class CommandPacket extends BasePacket {

  /**
   * Command codes compared against CommandItem.uCommand; stored little-endian, 0x300 appears on
   * the wire as 00 03 00 00.
   */
  private static final int ID_CMD_TEACH = 0x250;
  private static final int ID_CMD_CALL = 0x300;
  private static final int ID_CMD_PROJECTION_MACRO_ON = 0x103;
  private static final int ID_CMD_PROJECTION_SCREEN_ON = 0x104;
  private static final int ID_CMD_PROJECTION_OFF = 0x102;

  public CommandBody body = null;
  public CommandItem item = null;

  /**
   * Length of a full header-body-item message: HEADER_SIZE + 7 + 16.
   */
  public static final int PACKET_SIZE = PacketHeader.HEADER_SIZE + CommandBody.BODY_SIZE + CommandItem.ITEM_SIZE;

  public CommandPacket() {
    this.body = new CommandBody();
    this.item = new CommandItem();
  }

  /**
   * Each part is parsed only if the buffer reaches that part's end, so a short buffer leaves later
   * parts holding their previous values; bytes beyond PACKET_SIZE are ignored.
   */
  public void parse(byte[] buffers) {
    int bufLen = buffers.length;
    if (bufLen >= PacketHeader.HEADER_SIZE)
      this.parseHeader(Arrays.copyOfRange(buffers, 0, PacketHeader.HEADER_SIZE));
    if (bufLen >= (PacketHeader.HEADER_SIZE + CommandBody.BODY_SIZE))
      this.parseBody(Arrays.copyOfRange(buffers, PacketHeader.HEADER_SIZE, PacketHeader.HEADER_SIZE + CommandBody.BODY_SIZE));
    if (bufLen >= PacketHeader.HEADER_SIZE + CommandBody.BODY_SIZE + CommandItem.ITEM_SIZE)
      this.parseItem(Arrays.copyOfRange(buffers, PacketHeader.HEADER_SIZE + CommandBody.BODY_SIZE, PacketHeader.HEADER_SIZE + CommandBody.BODY_SIZE + CommandItem.ITEM_SIZE));
  }

  /**
   * Sums the sizes of the parts present, then copies each part's bytes to its fixed offset in
   * header-body-item order.
   */
  public byte[] toBytes() {
    int totalLen = 0;
    if (this.header != null)
      totalLen += PacketHeader.HEADER_SIZE;
    if (this.body != null)
      totalLen += CommandBody.BODY_SIZE;
    if (this.item != null)
      totalLen += CommandItem.ITEM_SIZE;

    byte[] combine = new byte[totalLen];
    if (this.header != null)
      System.arraycopy(this.header.toBytes(), 0, combine, 0, PacketHeader.HEADER_SIZE);
    if (this.body != null)
      System.arraycopy(this.body.toBytes(), 0, combine, PacketHeader.HEADER_SIZE, CommandBody.BODY_SIZE);
    if (this.item != null)
      System.arraycopy(this.item.toBytes(), 0, combine, PacketHeader.HEADER_SIZE + CommandBody.BODY_SIZE, CommandItem.ITEM_SIZE);

    return combine;
  }

  /**
   * Builds the same bytes as toBytes, then appends the package name in a 40-byte slot and the
   * activity name in a 20-byte slot, each zero-padded; a slot is added only when its name is
   * non-null. Names are encoded with the platform default charset, so the cut at 40 or 20 counts
   * bytes, not characters.
   */
  public byte[] buildPacket(String packageName, String activityName) {
    int totalLen = 0;
    if (this.header != null)
      totalLen += PacketHeader.HEADER_SIZE;
    if (this.body != null)
      totalLen += CommandBody.BODY_SIZE;
    if (this.item != null)
      totalLen += CommandItem.ITEM_SIZE;
    if (packageName != null)
      totalLen += 40;
    if (activityName != null)
      totalLen += 20;

    byte[] combine = new byte[totalLen];
    if (this.header != null)
      System.arraycopy(this.header.toBytes(), 0, combine, 0, PacketHeader.HEADER_SIZE);
    if (this.body != null)
      System.arraycopy(this.body.toBytes(), 0, combine, PacketHeader.HEADER_SIZE, CommandBody.BODY_SIZE);
    if (this.item != null)
      System.arraycopy(this.item.toBytes(), 0, combine, PacketHeader.HEADER_SIZE + CommandBody.BODY_SIZE, CommandItem.ITEM_SIZE);

    byte[] pData = new byte[40];
    byte[] aData = new byte[20];
    // Each name is copied only when present, and a name longer than its slot is cut to fit.
    if (packageName != null)
      System.arraycopy(packageName.getBytes(), 0, pData, 0, Math.min(packageName.getBytes().length, pData.length));
    if (activityName != null)
      System.arraycopy(activityName.getBytes(), 0, aData, 0, Math.min(activityName.getBytes().length, aData.length));
    try {
      if (packageName != null)
        System.arraycopy(pData, 0, combine, PacketHeader.HEADER_SIZE + CommandBody.BODY_SIZE + CommandItem.ITEM_SIZE, 40);
    } catch (Exception e) {
      e.printStackTrace();
    }
    if (activityName != null)
      System.arraycopy(aData, 0, combine, PacketHeader.HEADER_SIZE + CommandBody.BODY_SIZE + CommandItem.ITEM_SIZE + 40, 20);

    return combine;
  }

  /**
   * Re-creates the body if it was set to null, then decodes the given 7 bytes into it.
   */
  public void parseBody(byte[] data) {
    if (this.body == null) {
      this.body = new CommandBody();
    }

    this.body.parse(data);
  }

  /**
   * Same re-creation as parseBody, for the 16-byte item.
   */
  public void parseItem(byte[] data) {
    if (this.item == null) {
      this.item = new CommandItem();
    }

    this.item.parse(data);
  }

  /**
   * Each is* check is false when no item is set; otherwise it compares uCommand with one fixed
   * code.
   */
  public boolean isTeach() {
    return this.item != null && this.item.uCommand == ID_CMD_TEACH;
  }

  public boolean isCall() {
    return this.item != null && this.item.uCommand == ID_CMD_CALL;
  }

  public boolean isProjectionMacroOn() {
    return this.item != null && this.item.uCommand == ID_CMD_PROJECTION_MACRO_ON;
  }

  public boolean isProjectionScreenOn() {
    return this.item != null && this.item.uCommand == ID_CMD_PROJECTION_SCREEN_ON;
  }

  public boolean isProjectionOff() {
    return this.item != null && this.item.uCommand == ID_CMD_PROJECTION_OFF;
  }

  /**
   * Seven bytes: two raw item bytes, one type byte, then two little-endian shorts; for example
   * wCmdType 0x0102 is written as 02 01.
   */
  public class CommandBody {
    public static final int BODY_SIZE = 2 + 1 + 2 + 2;

    public byte[] byItem = new byte[2];
    public byte byItemType;
    public short wCmdType;
    public short wItemSize;

    /**
     * Reads fields in wire order; data must hold at least 7 bytes or ByteBuffer throws
     * BufferUnderflowException.
     */
    public void parse(byte[] data) {
      ByteBuffer byteBuffer = ByteBuffer.wrap(data);
      byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
      byteBuffer.get(this.byItem);
      this.byItemType = byteBuffer.get();
      this.wCmdType = byteBuffer.getShort();
      this.wItemSize = byteBuffer.getShort();
    }

    public byte[] toBytes() {
      byte[] dst = new byte[BODY_SIZE];
      ByteBuffer byteBuffer = ByteBuffer.wrap(dst);
      byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
      byteBuffer.put(this.byItem);
      byteBuffer.put(this.byItemType);
      byteBuffer.putShort(this.wCmdType);
      byteBuffer.putShort(this.wItemSize);
      ((Buffer) byteBuffer).rewind();
      return byteBuffer.array();
    }
  }

  /**
   * Sixteen bytes: four little-endian ints in the order uCommand, wParam, lParam, iTag.
   */
  public class CommandItem {
    public static final int ITEM_SIZE = 4 + 4 + 4 + 4;

    public int uCommand;
    public int wParam;
    public int lParam;
    public int iTag;

    /**
     * Needs at least 16 bytes; fewer make getInt throw BufferUnderflowException.
     */
    public void parse(byte[] data) {
      ByteBuffer byteBuffer = ByteBuffer.wrap(data);
      byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
      this.uCommand = byteBuffer.getInt();
      this.wParam = byteBuffer.getInt();
      this.lParam = byteBuffer.getInt();
      this.iTag = byteBuffer.getInt();
    }

    public byte[] toBytes() {
      byte[] dst = new byte[ITEM_SIZE];
      ByteBuffer byteBuffer = ByteBuffer.wrap(dst);
      byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
      byteBuffer.putInt(this.uCommand);
      byteBuffer.putInt(this.wParam);
      byteBuffer.putInt(this.lParam);
      byteBuffer.putInt(this.iTag);
      ((Buffer) byteBuffer).rewind();
      return byteBuffer.array();
    }
  }
}
