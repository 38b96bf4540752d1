/*
 * Another ParamCamera subclass that adds nothing beyond forwarding address and port.
 */
package com.lanreno.camera.wifi;

public class CameraModelD extends ParamCamera {

    public CameraModelD(String ip, int port) {
        super(ip, port);
    }
}
