/*
 * Persists the active calibration record's name in the default MMKV store; a read with nothing
 * stored yields "Default". CalibrationDao uses this name to find, create and mark the current
 * record.
 */
package com.lanreno.calibration.storage;

import com.tencent.mmkv.MMKV;

public class CalibrationKV {
    private static final String KEY_CALIBRATION_NAME = "com.lanreno.digilab.kv.CalibrationKV.name";

    public static String getCalibrationName() {
        final MMKV mmkv = MMKV.defaultMMKV();
        // The fallback is only returned, not written.
        return mmkv.getString(KEY_CALIBRATION_NAME, getDefaultCalibrationName());
    }

    public static void setCalibrationName(String name) {
        final MMKV mmkv = MMKV.defaultMMKV();
        mmkv.putString(KEY_CALIBRATION_NAME, name);
    }

    public static void resetCalibrationName() {
        // Writes the default explicitly instead of removing the key; reads give the same result
        // either way.
        setCalibrationName(getDefaultCalibrationName());
    }

    public static String getDefaultCalibrationName() {
        return "Default";
    }
}
