/*
 * No-op CameraSourceApi: encoder and web-path settings are ignored.
 */
package com.lanreno.component.sdk.camera;

/**
 * CameraSourceApi 空的实现类
 *
 */

public class EmptyCameraSourceApi implements CameraSourceApi {

    @Override
    public AvcParameter getAvcParameter() {
        // Null, so callers must not assume a preset AvcParameter exists.
        return null;
    }

    @Override
    public void configEncoder(AvcParameter param) {
    }

    @Override
    public void configWebServerPath(String dir) {
    }
}
