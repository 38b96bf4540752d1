/*
 * Persists one max-resolution capture flag in the default MMKV store. The enable and disable
 * methods write the flag, and isMaxResolutionCaptureSupported reads it.
 */
package com.lanreno.panthera.config;

import com.tencent.mmkv.MMKV;

public class PictureStore {
    /**
     * 支持最高分辨率的拍照
     */
    private static final String KEY_SUPPORT_MAXIMUM_RESOLUTION_CAPTURE = "com.lanreno.digilab.kv.PictureKV.support.max.resolution";

    /**
     * 开启最高分辨率的拍照
     */
    public static void enableMaxResolutionCapture() {
        MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putBoolean(KEY_SUPPORT_MAXIMUM_RESOLUTION_CAPTURE, true);
    }

    /**
     * 关闭最高分辨率的拍照
     */
    public static void disableMaxResolutionCapture() {
        MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putBoolean(KEY_SUPPORT_MAXIMUM_RESOLUTION_CAPTURE, false);
    }

    /**
     * 允许最高分辨率的拍照
     */
    public static boolean isMaxResolutionCaptureSupported() {
        MMKV mmkv = MMKV.defaultMMKV();
        // An unset key reads false, so this returns false until enableMaxResolutionCapture has
        // run.
        return mmkv.getBoolean(KEY_SUPPORT_MAXIMUM_RESOLUTION_CAPTURE, false);
    }
}
