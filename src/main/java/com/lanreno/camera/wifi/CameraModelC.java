/*
 * ParamCamera subclass that only forwards the address and port to it.
 */
package com.lanreno.camera.wifi;

public class CameraModelC extends ParamCamera {
    public CameraModelC(String ip, int port) {
        super(ip, port);
    }
}
