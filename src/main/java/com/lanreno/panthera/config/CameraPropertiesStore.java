/*
 * Persists one camera properties name in the default MMKV store, with a setter, a getter and a
 * clear that removes the key.
 */
package com.lanreno.panthera.config;

import com.tencent.mmkv.MMKV;

public class CameraPropertiesStore {
    private static final String KEY_CAMERA_PROPERTY_NAME = "com.lanreno.digilab.kv.CameraPropertiesKV_name";

    /**
     * 更新相机配置文件名
     */
    public static void setCameraPropertiesName(String name) {
        MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putString(KEY_CAMERA_PROPERTY_NAME, name);
    }

    /**
     * 获取相机配置文件名
     */
    public static String getCameraPropertiesName() {
        MMKV mmkv = MMKV.defaultMMKV();
        // When the key is absent, including right after clear(), the getter returns "default"
        // rather than null.
        return mmkv.getString(KEY_CAMERA_PROPERTY_NAME, "default");
    }

    public static void clear() {
        MMKV mmkv = MMKV.defaultMMKV();
        mmkv.remove(KEY_CAMERA_PROPERTY_NAME);
    }
}
