/*
 * The device scanner with one added step: the scanned network name, address and port become a new
 * camera device set as the current one before the scanner finishes.
 */
package com.lanreno.panthera.activity;

import com.lanreno.component.ComponentManager;
import com.lanreno.component.sdk.device.CameraDeviceApi;
import com.lanreno.scann.LanrenoDeviceScannerActivity;

/**
 * The QR scanner as the settings popup starts it: the scann screen under the app's name. The camera
 * it finds joins the camera devices as the current one.
 */
public class CameraDeviceScannerActivity extends LanrenoDeviceScannerActivity
{
    @Override
    protected void finishWithResult(String ssid, String ip, int port)
    {
        CameraDeviceApi api = ComponentManager.getInstance().getCameraDeviceApi();
        // The device is registered before super.finishWithResult runs, so it is current by the
        // time the caller gets the result.
        api.setCameraDevice(api.newCameraDevice(ssid, ip, port, 1));
        super.finishWithResult(ssid, ip, port);
    }
}
