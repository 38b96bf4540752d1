/*
 * No-op CameraDeviceApi: navigation, updates and database settings do nothing, and queries return
 * null.
 */
package com.lanreno.component.sdk.device;

import android.app.Activity;

import java.util.List;

/**
 * 设备接口默认实现类
 *
 */

public class EmptyCameraDeviceApi implements CameraDeviceApi {


    @Override
    public void toCameraDevices() {

    }

    @Override
    public void toCameraDevices(Activity activity, int requestCode) {

    }

    @Override
    public void updateCameraDevice(CamDevice cam) {
    }

    @Override
    public CamDevice queryCameraDevice(String snr) {
        // Null for every serial number, even one passed to newCameraDevice earlier.
        return null;
    }

    @Override
    public void setCameraDevice(CamDevice cam) {
    }

    @Override
    public CamDevice getCameraDevice() {
        // A new CamDevice on each call, so edits to it are not kept, and setCameraDevice stores
        // nothing either.
        return new CamDevice();
    }

    @Override
    public CamDevice newCameraDevice(String snr, String brand, int model, int resolution) {
        return null;
    }

    @Override
    public void configDatabase(String path, String dbName) {
    }

    @Override
    public void configDatabase(String dbPath) {

    }

    @Override
    public List<CamDevice> queryCameraDevices() {
        // Null, not an empty list, so iterating the result without a check throws.
        return null;
    }
}
