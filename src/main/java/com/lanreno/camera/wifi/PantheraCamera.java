/*
 * A ParamCamera built from an ip and port that adds nothing of its own.
 */
package com.lanreno.camera.wifi;

public class PantheraCamera extends ParamCamera {

    public PantheraCamera(String ip, int port) {
        super(ip, port);
    }
}
