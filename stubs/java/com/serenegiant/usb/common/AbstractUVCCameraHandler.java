/*
 * Stand-in for AndroidUSBCamera's AbstractUVCCameraHandler (com.serenegiant.usb.common): only the
 * three listener interfaces the app implements (picture saved, encoded data and recording done,
 * NV21 preview frames). UVCCameraHelper's stand-in calls them.
 */
package com.serenegiant.usb.common;

public abstract class AbstractUVCCameraHandler {
    public interface OnCaptureListener {
        void onCaptureResult(String picPath);
    }

    public interface OnEncodeResultListener {
        /** type 1 is H.264 video, 0 AAC audio. */
        void onEncodeResult(byte[] data, int offset, int length, long timestamp, int type);

        void onRecordResult(String videoPath);
    }

    public interface OnPreViewResultListener {
        void onPreviewResult(byte[] data);
    }
}
