package com.lanreno.panthera.config;

import com.tencent.mmkv.MMKV;

/**
 * Same shape as the Hg store but with its own key, so the two values never overwrite each other.
 */
public class ReportNaStore {
    private static final String KEY_NA_DATA = "com.lanreno.moticnet.kv.ReportNaKV.Data";

    public static void setData(String data) {
        MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putString(KEY_NA_DATA, data);
    }

    public static String getData() {
        MMKV mmkv = MMKV.defaultMMKV();
        return mmkv.getString(KEY_NA_DATA, "");
    }
}
