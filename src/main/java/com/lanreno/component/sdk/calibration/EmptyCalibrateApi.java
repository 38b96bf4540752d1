/*
 * No-op CalibrateApi: configuration, navigation and addCalibration ignore their arguments.
 */
package com.lanreno.component.sdk.calibration;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 校准接口默认实现类
 */

public class EmptyCalibrateApi implements CalibrateApi {
    @Override
    public CalibrationInfo getCalibration(Context context) {
        // Null, not an empty CalibrationInfo, so callers must check before reading fields.
        return null;
    }

    @Override
    public void configDatabase(String path, String dbName) {
    }

    @Override
    public void configDatabase(String path) {
    }

    @Override
    public void toCalibrationList(Context context) {
    }

    /**
     * Parameter name differs from the interface, but it fills the same String slot.
     */
    @Override
    public void toCreateCalibration(Context context, String ruralMagnification) {
    }

    @Override
    public void addCalibration(Context context, String magnification, Bitmap image, CalibrationInfo calibrationInfo) {
    }

}
