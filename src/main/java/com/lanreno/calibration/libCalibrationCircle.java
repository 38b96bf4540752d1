/*
 * Loads the native "calibration" library and exposes its Calibration entry point.
 */
package com.lanreno.calibration;

public class libCalibrationCircle {

    static {
        System.loadLibrary("calibration");
    }

    public static native boolean Calibration(int[] pixels, int width, int height, int[] count);
}
