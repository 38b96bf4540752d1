/*
 * Stateless queries about the app and the device: package and version info, screen size class,
 * attached USB cameras and running services. Each call asks the system afresh, and nothing is
 * cached.
 */
package com.lanreno.common.toast;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.lanreno.common.init.CommonInit;

import java.util.List;

/**
 * Facts about the app, its package and the device.
 */
public class ActivityUtils {

    public static boolean isInitialized(Context context) {
        // Ignores its argument and checks whether CommonInit.init has stored a context.
        return CommonInit.getInstance().getContext() != null;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /** The package the lab link addresses its broadcasts to: this app. */
    public static String getReceiverPackageName(Context context) {
        return context.getPackageName();
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Gives an empty string, not null, when the package lookup fails.
        return info != null ? info.versionName : "";
    }

    public static CharSequence getAppVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Uses the int versionCode field and turns it into a string; the result is empty when the
        // lookup fails.
        return info != null ? String.valueOf(info.versionCode) : "";
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** A large screen (sw600dp and up) counts as a pad. */
    public static boolean isPad(Context context) {
        // The size bits of screenLayout are ordered from small to xlarge, so >= LARGE accepts both
        // large and xlarge.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isTablet(Context context) {
        return isPad(context);
    }

    /** True when a USB video-class device (a USB camera) is attached. */
    public static boolean isUsbCameraDevice(Context context) {
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbManager == null) {
            return false;
        }
        // A null manager has already returned false, and with no devices the loop is skipped and
        // false is returned.
        for (UsbDevice device : usbManager.getDeviceList().values()) {
            if (device.getDeviceClass() == UsbConstants.USB_CLASS_VIDEO) {
                return true;
            }
            // A composite device can declare video only on an interface, so each interface is
            // checked as well as the device class.
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_VIDEO) {
                    return true;
                }
            }
        }
        return false;
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        // From Android 8 on, this list holds only the calling app's own services, so the check
        // works only for this app's services.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                // Compares the full class name exactly, so a package-qualified name is needed.
                if (info.service.getClassName().equals(className)) {
                    return true;
                }
            }
        }
        return false;
    }
}
