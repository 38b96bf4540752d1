/*
 * Base for packets that own a PacketHeader, built at construction and rebuilt by parseHeader if a
 * caller cleared it.
 */
package com.lanreno.digilab.protocol;

public abstract class BasePacket {
  public PacketHeader header = null;

  public BasePacket() {
    header = new PacketHeader();
  }

  public void parseHeader(byte[] data) {
    if (this.header == null) {
      this.header = new PacketHeader();
    }

    this.header.parse(data);
  }

  public void parse(byte[] data) {
    parseHeader(data);
  }
}
