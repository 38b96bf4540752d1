/*
 * Persists a student name, a student number, and a Wi-Fi name and password in the default MMKV
 * store, each under its own key with a setter and a getter. Each value is written as the string
 * passed in, and each getter returns "" when its key is unset.
 */
package com.lanreno.panthera.config;

import com.tencent.mmkv.MMKV;

public class StudentWifiStore {
    private static final String KEY_STUDENT_NAME = "com.lanreno.digilab.kv.StudentKV_name";
    private static final String KEY_STUDENT_NO = "com.lanreno.digilab.kv.StudentKV_no";
    private static final String KEY_WIFI_NAME = "com.lanreno.digilab.kv.WifiKV_name";
    private static final String KEY_WIFI_PASS = "com.lanreno.digilab.kv.WifiKV_pass";

    public static void setName(String name) {
        MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putString(KEY_STUDENT_NAME, name);
    }

    public static String getName() {
        MMKV mmkv = MMKV.defaultMMKV();
        // Returns "" when unset, so an unset name reads the same as a stored empty one.
        return mmkv.getString(KEY_STUDENT_NAME, "");
    }

    public static void setStudentNo(String no) {
        MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putString(KEY_STUDENT_NO, no);
    }

    public static String getStudentNo() {
        MMKV mmkv = MMKV.defaultMMKV();
        // Like the name, an unset number reads as an empty string.
        return mmkv.getString(KEY_STUDENT_NO, "");
    }

    public static void setWifiName(String name) {
        MMKV mmkv = MMKV.defaultMMKV();
        // The Wi-Fi name and password use separate keys, so updating one leaves the other
        // unchanged.
        mmkv.putString(KEY_WIFI_NAME, name);
    }

    public static String getWifiName() {
        MMKV mmkv = MMKV.defaultMMKV();
        return mmkv.getString(KEY_WIFI_NAME, "");
    }

    public static void setWifiPass(String pass) {
        MMKV mmkv = MMKV.defaultMMKV();
        // The password is written by putString exactly as given; nothing here transforms it.
        mmkv.putString(KEY_WIFI_PASS, pass);
    }

    public static String getWifiPass() {
        MMKV mmkv = MMKV.defaultMMKV();
        // Returns "" when no password has been set.
        return mmkv.getString(KEY_WIFI_PASS, "");
    }
}
