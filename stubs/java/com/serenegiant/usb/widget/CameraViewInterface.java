/*
 * Stand-in for UVCCamera's CameraViewInterface (com.serenegiant.usb.widget): the preview view the
 * UVC engine draws into, which reports its surface's life through Callback. Only the members the
 * app calls.
 */
package com.serenegiant.usb.widget;

import android.graphics.SurfaceTexture;
import android.view.Surface;

public interface CameraViewInterface {
    interface Callback {
        void onSurfaceCreated(CameraViewInterface view, Surface surface);

        void onSurfaceChanged(CameraViewInterface view, Surface surface, int width, int height);

        void onSurfaceDestroy(CameraViewInterface view, Surface surface);
    }

    void setCallback(Callback callback);

    SurfaceTexture getSurfaceTexture();
}
