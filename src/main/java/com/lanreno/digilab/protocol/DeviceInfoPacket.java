/*
 * Builds a device-status message: a PacketHeader preset by the constructor, then one status byte,
 * a 64-byte device id and 128 bytes of remarks. The setters copy into the fixed slots and toBytes
 * lays them out back to back.
 */
package com.lanreno.digilab.protocol;

public class DeviceInfoPacket extends BasePacket {

  private static final int DEVICE_ID_SIZE = 64;
  private static final int REMARKS_SIZE = 128;

  /**
   * HEADER_SIZE + 193 bytes; the constructor writes this total into the header.
   */
  public static final int PACKET_SIZE =
      PacketHeader.HEADER_SIZE + 1 + DEVICE_ID_SIZE + REMARKS_SIZE;

  private byte status = 0;
  private byte[] devId = null;
  private byte[] remarks = null;

  public DeviceInfoPacket() {
    devId = new byte[DEVICE_ID_SIZE];
    remarks = new byte[REMARKS_SIZE];

    header.setDataType(ProtocolCodec.DATA_DEVICE_STATUS);
    header.setMask("Lanreno");
    header.setSize(PACKET_SIZE);
    header.setCmdCount((byte) 1);
  }

  public void setStatus(byte status) {
    this.status = status;
  }

  /**
   * Copies into the fixed 64-byte slot; input longer than 64 bytes is cut to fit, shorter leaves
   * the rest zero.
   */
  public void setDevId(byte[] data) {
    if (data != null) {
      System.arraycopy(data, 0, devId, 0, Math.min(data.length, DEVICE_ID_SIZE));
    }
  }

  /**
   * Same cut-to-fit rule with a 128-byte slot; as with setDevId, bytes past the new input keep
   * what an earlier call wrote.
   */
  public void setRemarks(byte[] data) {
    if (data != null) {
      System.arraycopy(data, 0, remarks, 0, Math.min(data.length, REMARKS_SIZE));
    }
  }

  /**
   * With the arrays the constructor creates, the result is PACKET_SIZE bytes: status at offset
   * HEADER_SIZE, id at HEADER_SIZE + 1, remarks at HEADER_SIZE + 65.
   */
  public byte[] toBytes() {
    int totalLen = 0;
    if (header != null) {
      totalLen += PacketHeader.HEADER_SIZE;
    }
    totalLen += 1;
    if (devId != null) {
      totalLen += DEVICE_ID_SIZE;
    }

    if (remarks != null) {
      totalLen += REMARKS_SIZE;
    }

    byte[] combine = new byte[totalLen];
    if (header != null) {
      System.arraycopy(header.toBytes(), 0, combine, 0, PacketHeader.HEADER_SIZE);
    }

    combine[PacketHeader.HEADER_SIZE] = this.status;
    if (devId != null) {
      System.arraycopy(devId, 0, combine, PacketHeader.HEADER_SIZE + 1, DEVICE_ID_SIZE);
    }

    if (remarks != null) {
      System.arraycopy(remarks, 0, combine, PacketHeader.HEADER_SIZE + 1 + DEVICE_ID_SIZE, REMARKS_SIZE);
    }

    return combine;
  }
}
