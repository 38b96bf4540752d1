/*
 * Stores the selected camera id and type in the default MMKV instance under fixed keys.
 * getCameraId falls back to getDefaultCameraId, which falls back to -1. clear removes only the
 * selected id, so afterwards getCameraId returns the default id.
 */
package com.lanreno.device.prefs;

import com.tencent.mmkv.MMKV;

public class CameraPrefs {

    private static final String KEY_CAMERA_DEFAULT_ID = "com.lanreno.digilab.kv.CameraKV.default.id";
    private static final String KEY_CAMERA_ID = "com.lanreno.digilab.kv.CameraKV.id";
    private static final String KEY_CAMERA_TYPE = "com.lanreno.digilab.kv.CameraKV.type";

    /**
     * ID of default camera
     *
     * @return id
     */
    public static int getDefaultCameraId() {
        return MMKV.defaultMMKV().getInt(KEY_CAMERA_DEFAULT_ID, -1);
    }

    public static void setCameraId(int id) {
        MMKV.defaultMMKV().putInt(KEY_CAMERA_ID, id);
    }

    public static int getCameraId() {
        return MMKV.defaultMMKV().getInt(KEY_CAMERA_ID, getDefaultCameraId());
    }

    public static void setCameraType(int type) {
        MMKV.defaultMMKV().putInt(KEY_CAMERA_TYPE, type);
    }

    public static void clear() {
        MMKV.defaultMMKV().remove(KEY_CAMERA_ID);
    }

}
