/*
 * Stand-in for UVCCamera's USBMonitor (com.serenegiant.usb): finds the UVC (video class) devices in
 * the system's UsbManager, reports them attached and detached, asks for permission and reports the
 * device connected once permission is granted. UVCCameraHelper's stand-in drives it.
 */
package com.serenegiant.usb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.ArrayList;
import java.util.List;

public final class USBMonitor {
    private static final String ACTION_USB_PERMISSION = "com.serenegiant.USB_PERMISSION";

    public interface OnDeviceConnectListener {
        void onAttach(UsbDevice device);

        void onDettach(UsbDevice device);

        void onConnect(UsbDevice device);

        void onDisconnect(UsbDevice device);
    }

    private final Context mContext;
    private final UsbManager mUsbManager;
    private final OnDeviceConnectListener mListener;
    private boolean mRegistered;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (device == null || !isVideoDevice(device)) return;
            String action = intent.getAction();
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                mListener.onAttach(device);
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                mListener.onDisconnect(device);
                mListener.onDettach(device);
            } else if (ACTION_USB_PERMISSION.equals(action)
                    && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                mListener.onConnect(device);
            }
        }
    };

    public USBMonitor(Context context, OnDeviceConnectListener listener) {
        mContext = context.getApplicationContext();
        mUsbManager = (UsbManager) mContext.getSystemService(Context.USB_SERVICE);
        mListener = listener;
    }

    /** Starts watching; every video device already plugged in is reported attached. */
    public synchronized void register() {
        if (mRegistered) return;
        mRegistered = true;
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        mContext.registerReceiver(mReceiver, filter, Context.RECEIVER_EXPORTED);
        for (UsbDevice device : getDeviceList()) {
            mListener.onAttach(device);
        }
    }

    public synchronized void unregister() {
        if (!mRegistered) return;
        mRegistered = false;
        mContext.unregisterReceiver(mReceiver);
    }

    public void destroy() {
        unregister();
    }

    public List<UsbDevice> getDeviceList() {
        List<UsbDevice> list = new ArrayList<>();
        for (UsbDevice device : mUsbManager.getDeviceList().values()) {
            if (isVideoDevice(device)) list.add(device);
        }
        return list;
    }

    /** Connects at once when permission is held, otherwise asks the user through UsbManager. */
    public void requestPermission(UsbDevice device) {
        if (mUsbManager.hasPermission(device)) {
            mListener.onConnect(device);
        } else {
            Intent intent = new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName());
            mUsbManager.requestPermission(device,
                    PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_MUTABLE));
        }
    }

    private static boolean isVideoDevice(UsbDevice device) {
        if (device.getDeviceClass() == UsbConstants.USB_CLASS_VIDEO) return true;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_VIDEO) return true;
        }
        return false;
    }
}
