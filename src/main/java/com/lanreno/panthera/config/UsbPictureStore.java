/*
 * Extends PictureStore with USB camera settings: a data format flag, a preview size and a capture
 * size, all in the default MMKV store. The inherited static max-resolution methods use
 * PictureStore's private key, because static methods bind to the fields of their declaring class.
 * The format setters write 0 or 1, and the two format checks compare against those values.
 */
package com.lanreno.panthera.config;

import com.tencent.mmkv.MMKV;

public class UsbPictureStore extends PictureStore {
    private static final String KEY_SUPPORT_MAXIMUM_RESOLUTION_CAPTURE = "com.lanreno.digilab.kv.UsbPictureKV.support.max.resolution";

    private static final String KEY_CAMERA_DATA_FORMAT = "com.lanreno.digilab.kv.UsbPictureKV.camera.data.format";
    private static final String KEY_CAMERA_PREVIEW_WIDTH = "com.lanreno.digilab.kv.UsbPictureKV.camera.preview.width";
    private static final String KEY_CAMERA_PREVIEW_HEIGHT = "com.lanreno.digilab.kv.UsbPictureKV.camera.preview.height";
    private static final String KEY_CAMERA_CAPTURE_WIDTH = "com.lanreno.digilab.kv.UsbPictureKV.camera.capture.width";
    private static final String KEY_CAMERA_CAPTURE_HEIGHT = "com.lanreno.digilab.kv.UsbPictureKV.camera.capture.height";

    /**
     * Preview size used when nothing is stored: 1280x720.
     */
    private static final int DEFAULT_PREVIEW_WIDTH = 1280;
    private static final int DEFAULT_PREVIEW_HEIGHT = 720;

    /**
     * Format flag is 0 for MJPEG and 1 for YUV; an absent key counts as MJPEG.
     */
    public static void setCameraDataFormatMjpeg() {
        MMKV.defaultMMKV().putInt(KEY_CAMERA_DATA_FORMAT, 0);
    }

    public static void setCameraDataFormatYuv() {
        MMKV.defaultMMKV().putInt(KEY_CAMERA_DATA_FORMAT, 1);
    }

    public static boolean isCameraDataFormatMjpeg() {
        MMKV mmkv = MMKV.defaultMMKV();
        // An unset key reads 0, so MJPEG is reported by default.
        int mode = mmkv.getInt(KEY_CAMERA_DATA_FORMAT, 0);
        return mode == 0;
    }

    public static boolean isCameraDataFormatYuv() {
        MMKV mmkv = MMKV.defaultMMKV();
        int mode = mmkv.getInt(KEY_CAMERA_DATA_FORMAT, 0);
        // Any stored value other than 0 or 1 makes both format checks return false.
        return mode == 1;
    }

    public static void setPreviewWidth(int width) {
        // No validation is done, so any int, including 0 or a negative value, is stored.
        MMKV.defaultMMKV().putInt(KEY_CAMERA_PREVIEW_WIDTH, width);
    }

    public static int getPreviewWidth() {
        // Width and height are read independently, so an unset width still gives 1280 even if a
        // height was stored.
        return MMKV.defaultMMKV().getInt(KEY_CAMERA_PREVIEW_WIDTH, DEFAULT_PREVIEW_WIDTH);
    }

    public static void setPreviewHeight(int height) {
        MMKV.defaultMMKV().putInt(KEY_CAMERA_PREVIEW_HEIGHT, height);
    }

    public static int getPreviewHeight() {
        return MMKV.defaultMMKV().getInt(KEY_CAMERA_PREVIEW_HEIGHT, DEFAULT_PREVIEW_HEIGHT);
    }

    public static void setCaptureWidth(int width) {
        // Capture width and height are kept under separate keys, so set both to keep them a
        // matched pair.
        MMKV.defaultMMKV().putInt(KEY_CAMERA_CAPTURE_WIDTH, width);
    }

    public static void setCaptureHeight(int height) {
        MMKV.defaultMMKV().putInt(KEY_CAMERA_CAPTURE_HEIGHT, height);
    }
}
