/*
 * Carries a macro description after a PacketHeader: a MacroHeader with a type, a stage count, a
 * 50-byte name and a variable tail of step names. parse gives the header its fixed slice and the
 * MacroHeader every remaining byte; toMacroItems then splits the tail at NUL bytes into step names
 * and builds one MacroItem per step.
 */
package com.lanreno.digilab.protocol;

import com.lanreno.common.toast.BroadcastHelper;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MacroPacket extends BasePacket {
  public MacroHeader macroHeader = null;

  public MacroPacket() {
    this.macroHeader = new MacroHeader();
  }

  public void parse(byte[] buffer) {
    int bufLen = buffer.length;
    if (bufLen >= PacketHeader.HEADER_SIZE) {
      parseHeader(Arrays.copyOfRange(buffer, 0, PacketHeader.HEADER_SIZE));
    }

    // The MacroHeader is parsed only when its 58 fixed bytes are present, and it also receives any
    // bytes after them as its data.
    if (bufLen >= (PacketHeader.HEADER_SIZE + MacroHeader.HEADER_SIZE)) {
      parseMacroHeader(Arrays.copyOfRange(buffer, PacketHeader.HEADER_SIZE, bufLen));
    }
  }

  /**
   * When the MacroHeader has no data its size is 0, so the result is the header alone.
   */
  public byte[] toBytes() {
    int totalLen = 0;
    if (this.header != null) {
      totalLen += PacketHeader.HEADER_SIZE;
    }

    if (this.macroHeader != null) {
      totalLen += this.macroHeader.size();
    }

    byte[] combine = new byte[totalLen];
    if (this.header != null) {
      System.arraycopy(this.header.toBytes(), 0, combine, 0, PacketHeader.HEADER_SIZE);
    }

    if (this.macroHeader != null) {
      System.arraycopy(this.macroHeader.toBytes(), 0, combine, PacketHeader.HEADER_SIZE, this.macroHeader.size());
    }

    return combine;
  }

  public void parseMacroHeader(byte[] buffers) {
    if (this.macroHeader == null) {
      this.macroHeader = new MacroHeader();
    }

    this.macroHeader.parse(buffers);
  }

  public class MacroHeader {
    public static final int HEADER_SIZE = 4 + 4 + 50;

    public int type;
    public int stage;
    public byte[] name = new byte[50];
    public byte[] data = null;

    public MacroHeader() {

    }

    /**
     * Reads 58 fixed bytes, then copies every remaining byte into data; MacroPacket.parse calls
     * this only with at least 58 bytes.
     */
    public void parse(byte[] buffers) {
      ByteBuffer byteBuffer = ByteBuffer.wrap(buffers);
      byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
      this.type = byteBuffer.getInt();
      this.stage = byteBuffer.getInt();
      byteBuffer.get(this.name);

      ((Buffer) byteBuffer).position(HEADER_SIZE);
      this.data = new byte[buffers.length - HEADER_SIZE];
      byteBuffer.get(this.data);
    }

    /**
     * The type slot is written as the constant 2, not from type; with no data nothing is written,
     * which matches size() returning 0.
     */
    public byte[] toBytes() {
      if (this.data == null) {
        return new byte[0];
      }
      byte[] dst = new byte[size()];
      ByteBuffer byteBuffer = ByteBuffer.wrap(dst);
      byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
      byteBuffer.putInt(2);
      byteBuffer.putInt(this.stage);
      byteBuffer.put(this.name);
      ((Buffer) byteBuffer).position(HEADER_SIZE);
      byteBuffer.put(this.data);
      return byteBuffer.array();
    }

    public int size() {
      return this.data != null ? HEADER_SIZE + this.data.length : 0;
    }

    /**
     * Decodes the name up to its first NUL, or all 50 bytes when there is none.
     */
    public String getName() {
      ByteBuffer buffer = ByteBuffer.wrap(this.name);
      int index = 0;
      for (; index < this.name.length; ++index) {
        byte b = buffer.get(index);
        if (b == 0)
          break;
      }

      return BroadcastHelper.bytesToString(this.name, 0, index);
    }

    /**
     * Treats the first data byte as an ASCII digit, so '3' (0x33) gives 3; data must be non-null
     * and non-empty.
     */
    public int getCount() {
      return this.data[0] - 0x30;
    }

    /**
     * Builds min(stage, name count) items with stepNo counting from 1; each item shares this
     * header's name array rather than a copy.
     */
    public List<MacroItem> toMacroItems() {
      List<String> stepNameList = splitStepNames();
      List<MacroItem> result = new ArrayList<>();

      int count = Math.min(this.stage, stepNameList.size());
      for (int index = 1; index <= count; index++) {
        MacroItem item = new MacroItem();
        item.experiName = this.name;
        item.stepNo = index;
        item.confirmState = 0;
        item.starCount = 0;
        item.stepName = stepNameList.get(index - 1);
        result.add(item);
      }

      return result;
    }

    /**
     * 从this.data中分离步骤名称，名称间以字节0分隔。
     *
     * @return 步骤名称列表
     */
    private List<String> splitStepNames() {
      List<String> result = new ArrayList<>();
      int step = 0;
      ByteBuffer buffer = ByteBuffer.wrap(this.data);
      // Only NUL-terminated names are kept: data "a\0\0b\0" gives ["a", "", "b"], while bytes
      // after the last NUL are dropped, so "a\0b" gives only ["a"]; names are decoded with the
      // platform default charset.
      for (int i = 0; i < data.length; i++) {
        byte b = buffer.get(i);
        if (b == 0) {
          byte[] nameBytes = new byte[i - step];
          ((Buffer) buffer).position(step);
          buffer.get(nameBytes);
          step = i + 1;
          // 指定步骤名没有名称
          if (nameBytes.length == 1 && nameBytes[0] == 0) {
            result.add("");
          } else {
            result.add(new String(nameBytes));
          }
        }
      }

      return result;
    }
  }

}
