/*
 * Another ParamCamera built from an ip and port, with no behaviour of its own.
 */
package com.lanreno.camera.wifi;

public class PantheraCloudCamera extends ParamCamera {

    public PantheraCloudCamera(String ip, int port) {
        super(ip, port);
    }
}
