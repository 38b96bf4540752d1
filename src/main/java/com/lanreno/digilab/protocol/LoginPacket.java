/*
 * Builds the fixed-size login record a device sends to the teacher side and delivers it over a
 * one-shot connection to the device-register port. The string constructor fills the fields.
 * registerDevice opens a SocketClient whose CONNECTED callback calls toBytes, sends the result and
 * disconnects. toBytes places each string in its own zero-padded slot behind a size prefix, and it
 * also stores that total in dwSize.
 */
package com.lanreno.digilab.protocol;

import com.lanreno.common.toast.BroadcastHelper;
import com.lanreno.digilab.net.ConnectivityState;
import com.lanreno.digilab.net.SocketClient;

import java.nio.ByteBuffer;

public class LoginPacket {

	public int dwSize;
	public String szMask;
	public String szUserName;
	public String szDesktopNum;
	public String szClassName;
	public String szHostName;

	public LoginPacket() {

	}

	public LoginPacket(String szUserName, String szDesktopNum) {
		this.szClassName = "";
		this.szUserName = szUserName;
		this.szDesktopNum = szDesktopNum;
		this.szMask = "Lanreno";
		this.szHostName = BroadcastHelper.getHostName();
	}

	/*
	 * Registers this device at the teacher side: the login packet is sent once
	 * the connection is established (CONNECTED), then the socket is closed.
	 */
	public void registerDevice(final String teacherIP) {
		final SocketClient deviceRegister = new SocketClient(teacherIP, ProtocolCodec.PORT_DEVICE_REGISTER);
		deviceRegister.setSocketName("Register");
		deviceRegister.setOnConnectivityStateListener(new ConnectivityState.ConnectivityStateListener() {

			@Override
			public void onConnectivityStateChanged(int state, String msg) {
				if (state == ConnectivityState.CONNECTED) {
					deviceRegister.sendBytes(LoginPacket.this.toBytes());
					deviceRegister.disconnect();
				}
			}
		});
		// The listener is attached before connect() is called, so it is already in place for the
		// CONNECTED change that triggers the send.
		deviceRegister.connect();
	}

	public byte[] toBytes() {

		// New arrays are zero-filled, so each string slot is padded with zero bytes after its
		// text.
		byte[] maskBytes = new byte[8];

		System.arraycopy(BroadcastHelper.stringToBytes(szMask), 0, maskBytes, 0, szMask.length());

		byte[] userNameBytes = new byte[40];
		byte[] temp = BroadcastHelper.stringToBytes(szUserName);
		// A user name longer than 40 bytes is cut to its first 40.
		System.arraycopy(temp, 0, userNameBytes, 0, temp.length <= userNameBytes.length ? temp.length : userNameBytes.length);

		byte[] classNameBytes = new byte[50];

		temp = BroadcastHelper.stringToBytes(szClassName);

		System.arraycopy(temp, 0, classNameBytes, 0, szClassName.length());

		byte[] hostNameBytes = new byte[50];

		temp = BroadcastHelper.stringToBytes(szHostName);

		System.arraycopy(temp, 0, hostNameBytes, 0, szHostName.length() <= hostNameBytes.length ? szHostName.length() : hostNameBytes.length);

		byte[] desktopBytes = new byte[20];

		temp = BroadcastHelper.stringToBytes(szDesktopNum);

		System.arraycopy(temp, 0, desktopBytes, 0, szDesktopNum.length());

		// The total is fixed whatever the strings hold: 8 + 40 + 50 + 50 + 20 + 4 for the length
		// int = 172 bytes.
		dwSize = maskBytes.length + userNameBytes.length + classNameBytes.length + hostNameBytes.length + desktopBytes.length + 4;

		// The size and the slots are written in ByteBuffer's default big-endian order.
		ByteBuffer loginPkt = ByteBuffer.allocate(dwSize);
		// 包长
		loginPkt.putInt(dwSize);
		// 标摸
		loginPkt.put(maskBytes);

		// 用户名
		loginPkt.put(userNameBytes);

		// 班级名：
		loginPkt.put(classNameBytes);

		// 主机名
		loginPkt.put(hostNameBytes);

		// 桌面编号
		loginPkt.put(desktopBytes);

		return loginPkt.array();
	}
}
