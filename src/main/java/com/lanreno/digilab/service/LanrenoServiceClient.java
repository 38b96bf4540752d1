/*
 * Builds protocol packets for network info, experiment submissions, teaching replies and call
 * acceptance, and passes each one through sendRaw to the bound LanrenoService, which relays it to
 * the teacher server. Login and logout are forwarded to the service unchanged. The interface field
 * is set and cleared by the ServiceConnector callbacks. This class only fills in the header fields
 * and command items; the byte layout comes from the protocol classes.
 */
package com.lanreno.digilab.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;

import com.lanreno.digilab.ILanrenoService;
import com.lanreno.digilab.protocol.CommandPacket;
import com.lanreno.digilab.protocol.MacroItem;
import com.lanreno.digilab.protocol.NetworkInfoPacket;
import com.lanreno.digilab.protocol.MacroPacket;
import com.lanreno.digilab.protocol.PacketHeader;
import com.lanreno.digilab.protocol.ProtocolCodec;

/**
 * Client side of LanrenoService; every request becomes a raw packet for the teacher server and is
 * dropped silently while unbound.
 */
public class LanrenoServiceClient extends ServiceConnector {
	private ILanrenoService iLanrenoService = null;

	public LanrenoServiceClient(Context ctx) {
		super(ctx, LanrenoService.class);
	}

	@Override
	protected void onServiceUnbound() {
		iLanrenoService = null;
	}

	@Override
	protected void onServiceBound(IBinder service) {
		iLanrenoService = ILanrenoService.Stub.asInterface(service);
	}

	public void login(String account, String password) {
		if (iLanrenoService != null) {
			try {
				iLanrenoService.login(account, password);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void logout() {
		if (iLanrenoService != null) {
			try {
				iLanrenoService.logout();
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void sendCommand(String ip, String port) {
		// The IP and port strings are sent as default-charset bytes.
		NetworkInfoPacket packet = new NetworkInfoPacket();
		packet.setIp(ip.getBytes());
		packet.setPort(port.getBytes());
		sendRaw(packet.toBytes());
	}

	public void submitExperiment(Bitmap bmp, int stage, String desc, byte[] name) {
		MacroPacket mp = new MacroPacket();
		mp.header.setDataType(ProtocolCodec.DATA_TYPE_MACRO);
		mp.header.setCmdCount((byte) 1);
		mp.header.setMask("Lanreno");
		MacroItem item = new MacroItem();
		item.bitmap = bmp;
		item.stepNo = stage;
		item.desc = desc;
		// Copies the shorter of the two lengths: a name longer than experiName is cut to the
		// array's size, and a shorter one fills only the start of the array.
		int length = item.experiName.length >= name.length ? name.length : item.experiName.length;
		System.arraycopy(name, 0, item.experiName, 0, length);
		mp.macroHeader.stage = item.stepNo;
		mp.macroHeader.name = item.experiName;
		mp.macroHeader.data = item.encodeData();
		// The declared size counts the macro header, including the encoded bitmap data, plus the
		// packet header.
		mp.header.setSize(mp.macroHeader.size() + PacketHeader.HEADER_SIZE);
		sendRaw(mp.toBytes());
	}

	// send to teacher end
	public void acceptTeaching() {
		// Accept and reject differ only in wParam, 1 or 0, of the same broadcast-image command.
		byte[] data = buildTeachingPacket(1);
		sendRaw(data);
	}

	public void rejectTeaching() {
		byte[] data = buildTeachingPacket(0);
		sendRaw(data);
	}

	// send to teacher end
	public void acceptCall(String ip, String port) {
		sendRaw(buildCallPacket(ip, port));
	}

	private void sendRaw(byte [] packet) {
		if (iLanrenoService != null) {
			try {
				iLanrenoService.sendMsgToTeacherServer(packet);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	private byte[] buildCallPacket(String ip, String port) {
		CommandPacket packet = new CommandPacket();
		packet.header.setMask("Lanreno");
		packet.header.setSize(ip.length() + 36);
		packet.header.setCmdCount((byte) 1);
		packet.header.setDataType(ProtocolCodec.DATA_TYPE_CMD);
		packet.body.wCmdType = (short) 0xff04;
		packet.body.byItemType = 0;
		packet.body.wItemSize = 16;
		packet.item.uCommand = ProtocolCodec.CMD_CALL;
		packet.item.wParam = ip.length();
		packet.item.lParam = 0;
		packet.item.iTag = 0;
		// buildPacket appends the IP and port after the command fields, whereas the teaching
		// packet uses plain toBytes.
		return packet.buildPacket(ip, port);
	}

	private byte[] buildTeachingPacket(int param) {
		CommandPacket packet = new CommandPacket();
		packet.header.setMask("Lanreno");
		packet.header.setSize(36);
		packet.header.setCmdCount((byte) 1);
		packet.body.wCmdType = (short) 0xff01;
		packet.body.byItemType = 0x00;
		packet.body.wItemSize = 2;
		packet.item.uCommand = ProtocolCodec.CMD_SERVER_BROADIMAGE;
		packet.item.wParam = param;
		packet.item.lParam = 0;
		packet.item.iTag = 0;
		return packet.toBytes();
	}
}
