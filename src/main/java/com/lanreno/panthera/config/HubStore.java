/*
 * Persists a single hub on/off flag in the default MMKV store; enableHub and disableHub write it,
 * and isHubEnabled reads it.
 */
package com.lanreno.panthera.config;

import com.tencent.mmkv.MMKV;

public class HubStore {

    private static final String KEY_HUB_STATE = "com.lanreno.digilab.kv.HubKV.state";

    public static final int MSG_HUB_STATE_CHANGED = 777;

    public static void enableHub() {
        MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putBoolean(KEY_HUB_STATE, true);
    }

    public static void disableHub() {
        MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putBoolean(KEY_HUB_STATE, false);
    }

    public static boolean isHubEnabled() {
        MMKV mmkv = MMKV.defaultMMKV();
        // An unset key counts as enabled, so the hub reads as on until disableHub is called.
        return mmkv.getBoolean(KEY_HUB_STATE, true);
    }
}
