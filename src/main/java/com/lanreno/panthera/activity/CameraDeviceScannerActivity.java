package com.lanreno.panthera.activity;

import com.lanreno.scann.LanrenoDeviceScannerActivity;

/**
 * The QR scanner as the settings popup starts it: the scann screen under the app's name.
 */
public class CameraDeviceScannerActivity extends LanrenoDeviceScannerActivity
{
}
