/*
 * Builds a device-address message: a PacketHeader preset by the constructor, then a 16-byte IP
 * slot and a 6-byte port slot, laid out by toBytes.
 */
package com.lanreno.digilab.protocol;

public class NetworkInfoPacket extends BasePacket {

  private static final int IP_SIZE = 16;
  private static final int PORT_SIZE = 6;

  public static final int PACKET_SIZE = PacketHeader.HEADER_SIZE + IP_SIZE + PORT_SIZE;

  private byte[] ip = null;
  private byte[] port = null;

  public NetworkInfoPacket() {
    header.setDataType(ProtocolCodec.DATA_DEVICE_ADDRESS);
    header.setMask("Lanreno");
    header.setSize(PACKET_SIZE);
    header.setCmdCount((byte) 1);

    ip = new byte[IP_SIZE];
    port = new byte[PORT_SIZE];
  }

  /**
   * Copies data.length bytes with no cut, so data must be at most 16 bytes; shorter input leaves
   * the remaining bytes as they were.
   */
  public void setIp(byte[] data) {
    if (data != null) {
      System.arraycopy(data, 0, ip, 0, data.length);
    }
  }

  /**
   * Same rule with a 6-byte limit.
   */
  public void setPort(byte[] data) {
    if (data != null) {
      System.arraycopy(data, 0, port, 0, data.length);
    }
  }

  /**
   * With the arrays the constructor creates, the result is PACKET_SIZE bytes, with the port at
   * offset HEADER_SIZE + 16.
   */
  public byte[] toBytes() {
    int totalLen = 0;
    if (header != null) {
      totalLen += PacketHeader.HEADER_SIZE;
    }
    if (ip != null) {
      totalLen += IP_SIZE;
    }
    if (port != null) {
      totalLen += PORT_SIZE;
    }

    byte[] combine = new byte[totalLen];
    if (header != null) {
      System.arraycopy(header.toBytes(), 0, combine, 0, PacketHeader.HEADER_SIZE);
    }
    if (ip != null) {
      System.arraycopy(ip, 0, combine, PacketHeader.HEADER_SIZE, IP_SIZE);
    }
    if (port != null) {
      System.arraycopy(port, 0, combine, PacketHeader.HEADER_SIZE + IP_SIZE, PORT_SIZE);
    }
    return combine;
  }
}
