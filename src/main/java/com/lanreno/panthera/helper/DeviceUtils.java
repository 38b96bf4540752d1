/*
 * Static Android helpers for the device: window brightness, Wi-Fi and network checks that show a
 * toast and return false when they fail, a numeric string key lookup, notification cancelling,
 * reporting the camera's address, orientation and a numeric string test. Each method stands alone,
 * with no shared state between calls.
 */
package com.lanreno.panthera.helper;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.lanreno.common.toast.BroadcastHelper;
import com.lanreno.common.toast.StringLookup;
import com.lanreno.common.toast.ToastHelper;
import com.lanreno.component.ComponentManager;
import com.lanreno.component.sdk.device.CamDevice;
import com.lanreno.panthera.R;
import com.lanreno.panthera.config.StudentWifiStore;

import java.util.regex.Pattern;

public class DeviceUtils extends BroadcastHelper {

    /**
     * Maps a 0 to 255 brightness onto the window's 0.0 to 1.0 screenBrightness; for example 128
     * gives about 0.502. Only this window changes, and values outside 0 to 255 are not clamped.
     */
    public static void setScreenBrightness(Activity activity, int brightness) {
        Window window = activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.screenBrightness = brightness / 255.0f;
        window.setAttributes(lp);
    }

    /**
     * Returns true at once when a stored Wi-Fi name and password are both non-empty, without
     * looking at the radio. Otherwise it returns true only if Wi-Fi is enabled and the connection
     * has a non-zero IP address, and in every other case it shows a toast and returns false.
     */
    public static boolean isWifiConnected(Context context) {
        // 是否已配置Wifi SSID, 设备是否已连接Wifi
        String ssid = StudentWifiStore.getWifiName();
        String wifiPwd = StudentWifiStore.getWifiPass();
        if (!ssid.isEmpty() && !wifiPwd.isEmpty()) {
            return true;
        }
        WifiManager wifiManager = null;
        // Below API 23 the service is looked up from the application context.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        } else {
            wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int defWifiId = 0;
        // getIpAddress gives 0 when there is no address, so a null WifiInfo is mapped to the same
        // 0 and counts as not connected.
        int wifiId = wifiInfo == null ? defWifiId : wifiInfo.getIpAddress();
        if (wifiManager.isWifiEnabled()
                && wifiId != defWifiId) {
            return true;
        } else {
            ToastHelper.showMessageRes(context, R.string.tip_disconnect_wifi);
            return false;
        }
    }

    /**
     * Fails with a toast when Wi-Fi is not enabled; on API 21 and above it also fails when the
     * SSID is missing or too short.
     */
    public static boolean isNetworkAllowed(Context context) {
        String ssid = null;
        if (android.os.Build.VERSION.SDK_INT < 21) {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // 3 is WifiManager.WIFI_STATE_ENABLED, so the disabling, disabled and unknown states
            // all return false here.
            if (wifiManager.getWifiState() != 3) {
                ToastHelper.showMessageRes(context, R.string.tip_disconnect_network);
                return false;
            }
            WifiInfo mWifiInfo = wifiManager.getConnectionInfo();
            if (mWifiInfo != null) {
                ssid = mWifiInfo.getSSID();
            }
            if (!TextUtils.isEmpty(ssid) && ssid.length() > 6) {
                // Skips the leading quote that getSSID puts around the name, then takes five
                // characters; for example "\"lanreno-x\"" gives "lanreno".
                String name_temp = ssid.substring(1, 6).toLowerCase();
                if (name_temp != null && name_temp.startsWith("lanreno") && name_temp.startsWith("digilab")) {
                    ToastHelper.showMessageRes(context, R.string.tip_disconnect_lanreno_network);
                    return false;
                }
            }
        } else {
            WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wifiManager.getWifiState() != 3) {
                ToastHelper.showMessageRes(context, R.string.tip_disconnect_network);
                return false;
            }
            WifiInfo mWifiInfo = wifiManager.getConnectionInfo();
            if (mWifiInfo != null) {
                ssid = mWifiInfo.getSSID();
            }
            // getSSID wraps the name in quotes, so a length of 6 or less leaves at most four name
            // characters; for example "\"abcd\"" is rejected. Below API 21 the same short SSID is
            // let through.
            if (TextUtils.isEmpty(ssid) || ssid.length() <= 6) {
                ToastHelper.showMessageRes(context, R.string.tip_disconnect_lanreno_network);
                return false;
            }
            String name_temp = ssid.substring(1, 6).toLowerCase();
            if (name_temp != null && name_temp.startsWith("lanreno") && name_temp.startsWith("digilab")) {
                ToastHelper.showMessageRes(context, R.string.tip_disconnect_lanreno_network);
                return false;
            }
        }
        return true;
    }

    /**
     * Adds 100 to a numeric key and looks up that key instead; for example "5" looks up "105". A
     * non-numeric key makes parseInt throw NumberFormatException.
     */
    public static String getLocalizedString(Context context, String key) {
        String offsetKey = offsetNumericString(key);
        return StringLookup.getString(context, offsetKey);
    }

    private static String offsetNumericString(String key) {
        final int offset = 100;
        int value = Integer.parseInt(key);
        return String.valueOf(value + offset);
    }

    /**
     * -1 means there is nothing to cancel; if the NotificationManager is missing, the call is
     * skipped.
     */
    public static void cancelNotification(Context context, int id) {
        if (id != -1) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancel(id);
            }
        }
    }

    /**
     * Reports only when a camera device exists and its type is 1; otherwise it does nothing.
     */
    public static void reportCameraIpAddress() {
        CamDevice camDevice = ComponentManager.getInstance().getCameraDeviceApi().getCameraDevice();
        if (camDevice != null && camDevice.getType() == 1) {
            ComponentManager.getInstance().getDigiLabApi().reportIpAddress(
                    camDevice.getIp(),
                    camDevice.getPort());
        }
    }

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
    }

    public static boolean isNumeric(String str) {
        // The first pattern needs at least two digits with an optional dot between them, so
        // "1.5" and "12" match. The second pattern needs at least one digit.
        Pattern pattern = Pattern.compile("-?[0-9]+\\.?[0-9]+");
        Pattern pattern1 = Pattern.compile("[0-9]+");
        // A leading minus is allowed only by the first pattern, which needs two digits, so "-50"
        // and "1.5" pass but "-5", "1." and ".5" fail.
        return pattern.matcher(str).matches()||pattern1.matcher(str).matches();
    }
}
