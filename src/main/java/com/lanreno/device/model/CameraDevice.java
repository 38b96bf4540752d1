package com.lanreno.device.model;

import com.lanreno.component.sdk.device.CamDevice;

/**
 * A row of tb_camera_devices: the same five fields (id, name, ip, port, type) as CamDevice.
 */
public class CameraDevice extends CamDevice {
}
