/*
 * Stores one string under a single MMKV key. getData returns an empty string when nothing has been
 * set.
 */
package com.lanreno.panthera.config;

import com.tencent.mmkv.MMKV;

public class ReportHgStore {
    private static final String KEY_HG_DATA = "com.lanreno.moticnet.kv.ReportHgKV.Data";

    public static void setData(String data) {
        MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putString(KEY_HG_DATA, data);
    }

    public static String getData() {
        MMKV mmkv = MMKV.defaultMMKV();
        return mmkv.getString(KEY_HG_DATA, "");
    }
}
