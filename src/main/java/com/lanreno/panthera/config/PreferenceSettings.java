/*
 * Reads app switches and options from the default SharedPreferences of the given Context, one key
 * per method, each with a fallback. Every boolean switch here falls back to false. Clarity and fps
 * are stored as strings and parsed to int on each read. Nothing is written by this class.
 */
package com.lanreno.panthera.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceSettings {
    public static boolean isProjectionScreenSwitchOn(Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("key_projection_screen_switch", false);
    }

    public static int getProjectionScreenClarity(Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Integer.parseInt runs on every read. An unset key parses "0" to 0, but a stored string
        // that is not an integer throws NumberFormatException.
        return Integer.parseInt( preferences.getString("key_projection_screen_clarity", "0"));
    }

    public static int getRecordVideoFps(Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // An unset key parses "30" to 30; non-numeric stored text throws in the same way as the
        // clarity read.
        return Integer.parseInt(preferences.getString("key_record_video_fps", "30"));
    }

    public static boolean isScreenshotShortcutOn(Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("key_screenshot_shortcut_switch", false);
    }

    public static boolean isPushIpSwitchOn(Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("key_push_ip_switch", false);
    }

    public static boolean isLaserPointerTeachingSwitchOn(Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("key_laser_pointer_teaching_switch", false);
    }

    public static boolean isPhysicalSwitchOn(Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("key_physical_switch", false);
    }

    public static boolean isWifiSwitchOn(Context context){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("key_wifi_switch", false);
    }
}
