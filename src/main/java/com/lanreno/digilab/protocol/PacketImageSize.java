/*
 * Unpacks width (low 16 bits) and height (high 16 bits) from a command packet item's lParam, each
 * sign-extended through short.
 */
package com.lanreno.digilab.protocol;

public class PacketImageSize {

	public PacketImageSize(CommandPacket pkt) {
		this.pkt = pkt;
		if (this.pkt == null) {
			throw new IllegalArgumentException("pkt is null.");
		}
	}

	public int getWidth() {
		return (short) (pkt.item.lParam & 0x0000FFFF);
	}

	public int getHeight() {
		return (short) ((pkt.item.lParam >> 16) & 0x0000FFFF);
	}

	private CommandPacket pkt = null;
}
