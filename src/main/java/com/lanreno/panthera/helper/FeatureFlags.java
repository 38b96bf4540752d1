/*
 * Answers which app features are switched on, mostly by reading boolean resources, so the packaged
 * resources decide each flag. A few answers combine a resource with a runtime check, such as USB
 * camera device detection or the package name. Other methods use these flags to choose the camera
 * fragment and the startup activity, and read the database name and file provider authority
 * strings.
 */
package com.lanreno.panthera.helper;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.text.TextUtils;

import com.lanreno.common.toast.ActivityUtils;
import com.lanreno.panthera.R;
import com.lanreno.panthera.activity.LoginActivity;
import com.lanreno.panthera.activity.WelcomeActivity;
import com.lanreno.panthera.fragment.ImageFragment;
import com.lanreno.panthera.fragment.UsbImageFragment;
import com.lanreno.panthera.fragment.UvcImageFragment;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * 功能开关
 */
public class FeatureFlags {
    /**
     * @param context context
     * @return true if LanrenoNet App
     */
    public static boolean isLanrenoNetApp(Context context) {
        // Exact package name match; any other name, or null, gives false.
        String packageName = ActivityUtils.getPackageName(context);
        return TextUtils.equals(packageName, "com.lanreno.moticnet");
    }

    public static boolean isDefaultIpEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.default_ip_151);
    }

    public static boolean isExperimentEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.experiment_enabled);
    }

    public static boolean isChatEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.chat_enabled);
    }


    public static boolean isUsbCameraEnabled(Context context) {
        // Either a detected USB camera device or the resource switch is enough to turn this on.
        return ActivityUtils.isUsbCameraDevice(context) || context.getResources().getBoolean(R.bool.usb_camera_enabled);
    }

    public static boolean isDigilabEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.digilab_enabled);
    }

    public static boolean isOverRightNowEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.over_right_now);
    }

    public static boolean isWebClientEnabled(Context context) {
        boolean isEnabled = context.getResources().getBoolean(R.bool.web_client_enabled);
        // The web client counts as on whenever the USB camera is on, whatever its own resource
        // says.
        return isUsbCameraEnabled(context) || isEnabled;
    }

    /**
     * Compares only the first device the iterator yields, so a matching device further down the
     * map is not found. vidPid[0] is the vendor id and vidPid[1] the product id, and the array
     * needs at least two entries.
     */
    public static boolean hasUsbDevice(Context context, int[] vidPid) {
        UsbManager usbman = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (usbman != null) {
            Collection<UsbDevice> usbdevs = usbman.getDeviceList().values();
            List<UsbDevice> devlist = new ArrayList<>();
            Iterator<UsbDevice> devices = usbdevs.iterator();
            while (devices.hasNext()) {
                UsbDevice usbdev = devices.next();
                devlist.add(usbdev);
            }
            if (!devlist.isEmpty()) {
                UsbDevice dev = devlist.get(0);
                // has vid/pid
                return dev.getVendorId() == vidPid[0] && dev.getProductId() == vidPid[1];
            }
        }
        return false;
    }

    public static boolean isHubInfoEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.show_hub_info_enabled);
    }

    public static boolean isScreenRecordEnabled(Context context) {
        return context.getResources().getBoolean(R.bool.screen_record_enabled);
    }

    /**
     * Returns null when the USB camera is off, so callers must handle null. When it is on, the
     * universal_uvc_camera_engine resource picks the UVC fragment over the USB one.
     */
    public static ImageFragment createCameraFragment(Context context) {
        if (isUsbCameraEnabled(context)) {
            boolean universal = context.getResources().getBoolean(R.bool.universal_uvc_camera_engine);
            if (universal) {
                return UvcImageFragment.newInstance();
            }
            return UsbImageFragment.newInstance();
        } else {
            return null;
        }
    }

    public static String getDbName(Context context) {
        return context.getResources().getString(R.string.db_name);
    }

    public static String getFileProviderAuthority(Context context) {
        return context.getResources().getString(R.string.file_provider_authorities);
    }


    public static void openStartupActivity(Context context) {
        // The to_welcome_activity resource chooses between the welcome screen and the login screen
        // as the first activity.
        boolean iSWelcomeActivity = context.getResources().getBoolean(R.bool.to_welcome_activity);
        if (iSWelcomeActivity) {
            WelcomeActivity.startFromApp(context, WelcomeActivity.class);
        } else {
            LoginActivity.startFromApp(context, LoginActivity.class);
        }
    }
}
