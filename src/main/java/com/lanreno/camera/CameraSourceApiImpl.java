/*
 * Stores encoder settings for later reads and forwards the web server path to a static field on
 * FrameDispatcher, which every instance shares.
 */
package com.lanreno.camera;

import com.lanreno.camera.hub.FrameDispatcher;
import com.lanreno.component.sdk.camera.AvcParameter;
import com.lanreno.component.sdk.camera.CameraSourceApi;

public class CameraSourceApiImpl implements CameraSourceApi {

    /**
     * Null until configEncoder is called.
     */
    private AvcParameter avcParameter = null;

    @Override
    public void configWebServerPath(String webServerPath) {
        FrameDispatcher.webServerPath = webServerPath;
    }

    @Override
    public void configEncoder(AvcParameter avcParameter) {
        this.avcParameter = avcParameter;
    }

    @Override
    public AvcParameter getAvcParameter() {
        return avcParameter;
    }
}
