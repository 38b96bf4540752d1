/*
 * Wraps the chat service's remote interface so callers can send text, bitmaps, file contents or
 * prebuilt image packets to the chat server. Binding is handled by ServiceConnector, whose
 * callbacks store the proxy in onServiceBound and clear it in onServiceUnbound. Each send method
 * checks that field, so calls made while unbound do nothing, and the boolean methods then return
 * false. A RemoteException is printed and swallowed.
 */
package com.lanreno.digilab.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;

import com.lanreno.digilab.IChatService;
import com.lanreno.digilab.protocol.DeviceInfoPacket;
import com.lanreno.digilab.protocol.ImagePacket;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ChatServiceClient extends ServiceConnector {

	/**
	 * Null whenever the service is not bound; every send path tests it first.
	 */
	private IChatService iChatService = null;

	public ChatServiceClient(Context context) {
		super(context, ChatService.class);
	}

	@Override
	protected void onServiceBound(IBinder service) {
		iChatService = IChatService.Stub.asInterface(service);
		if (iChatService != null) {
			
		}
	}

	@Override
	protected void onServiceUnbound() {
		iChatService = null;
	}

	/**
	 * Puts the bytes in the packet's text field and returns the service's own result, or false
	 * when unbound or the remote call throws.
	 */
	public boolean sendBytes(byte[] content) {
		if (iChatService != null) {
			ImagePacket packet = new ImagePacket();
			packet.setText(content);
			try {
				return iChatService.sendMsgToChatServer(packet.toBytes());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Unlike sendBytes, the service's result is discarded here.
	 */
	public void sendBitmap(Bitmap bmp) {
		if (iChatService != null) {
			ImagePacket packet = new ImagePacket();
			packet.setBitmap(bmp);
			try {
				iChatService.sendMsgToChatServer(packet.toBytes());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Puts the bytes in the binary field; returns false on the same conditions as sendBytes.
	 */
	public boolean sendFileBytes(byte[] data) {
		if (iChatService != null) {
			ImagePacket packet = new ImagePacket();
			packet.setBinary(data);
			try {
				return iChatService.sendMsgToChatServer(packet.toBytes());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Loads the whole file into memory first; returns false when unbound, when the path does not
	 * exist, or when reading fails and readFileBytes yields null.
	 */
	public boolean sendFile(String pathName) {
		if (iChatService != null) {
			byte [] data = null;
			try {
				data = readFileBytes(pathName);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			if (data != null) {
				return sendFileBytes(data);
			}
		}
		return false;
	}

	/**
	 * The packet is built before the binding check, so a null text or devName throws even while
	 * unbound; both strings use the platform default charset.
	 */
	public void sendText(String text, String devName) {
		DeviceInfoPacket di = new DeviceInfoPacket();
		di.setStatus((byte)0x00);
		di.setRemarks(devName.getBytes());
		di.setDevId(text.getBytes());
		if (iChatService != null) {
			try {
				iChatService.sendMsgToChatServer(di.toBytes());
				// A second, zero-filled 1794-byte message follows the device info packet straight
				// after, on the same binding.
				byte[] info = new byte[1794];
				iChatService.sendMsgToChatServer(info);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	public void sendPacket(ImagePacket packet) {
		if (iChatService != null) {
			try {
				iChatService.sendMsgToChatServer(packet.toBytes());
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Throws only when the path does not exist; other I/O errors are printed and produce null.
	 * Reads in 1024-byte chunks, so a 2500-byte file takes reads of 1024, 1024 and 452 before read
	 * returns -1.
	 */
	private byte[] readFileBytes(String pathname) throws FileNotFoundException {
		ByteArrayOutputStream outStream = null;
		BufferedInputStream inStream =  null;
		File file = new File(pathname);
		if (!file.exists()) {
			throw new FileNotFoundException(pathname);
		}
		try {
			outStream = new ByteArrayOutputStream((int) file.length());
			byte [] temp = new byte[1024];
			int size = 0;
			inStream = new BufferedInputStream(new FileInputStream(file));
			while(-1 != (size = inStream.read(temp, 0, temp.length))) {
				outStream.write(temp, 0, size);
			}
			return outStream.toByteArray();
		} catch (IOException iex) {
			iex.printStackTrace();
		} finally {
			// Both streams are closed on every exit path, including the early return; a close
			// failure is only printed.
			try {
				if (inStream != null) {
					inStream.close();
				}
			} catch (IOException iex) {
				iex.printStackTrace();
			}

			try {
				if (outStream != null) {
					outStream.close();
				}
			} catch (IOException iex) {
				iex.printStackTrace();
			}
		}
		return null;
	}
}
