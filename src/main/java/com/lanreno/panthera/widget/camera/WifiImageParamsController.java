/*
 * Abstract base for Wi-Fi camera parameter dialogs. initSliders asks the WifiCamera to load its
 * property map through a callback and runs onPropertiesChanged on the UI thread. That method
 * ignores an empty map; otherwise it saves the CameraSettings that a subclass builds from the map
 * in toParams.
 */
package com.lanreno.panthera.widget.camera;

import android.content.Context;

import com.lanreno.camera.CameraDevice2;
import com.lanreno.camera.wifi.CameraProperty;
import com.lanreno.camera.wifi.WifiCamera;
import com.lanreno.panthera.camera.CameraSettings;

import java.util.Map;

public abstract class WifiImageParamsController extends PropertiesDialog {
    public WifiImageParamsController(Context context, CameraDevice2 camera) {
        super(context, camera);
    }

    @Override
    protected void initSliders() {
        ((WifiCamera) mCamera).loadProperties(new WifiCamera.PropertiesCallback() {
            @Override
            public void onPropertiesLoaded(Map<String, CameraProperty> map) {
                // View.post queues onPropertiesChanged on the UI thread, so the widgets are
                // touched there whatever thread delivered the map.
                autoExposureCb.post(new Runnable() {
                    @Override
                    public void run() {
                        onPropertiesChanged(map);
                    }
                });
            }
        });
    }

    private void onPropertiesChanged(Map<String, CameraProperty> map) {
        if (map.isEmpty()) return;


        final CameraSettings params = toParams(map);
        saveProperties(params);
    }

    protected abstract CameraSettings toParams(Map<String, CameraProperty> map);

    @Override
    protected int getCameraType() {
        return CameraSettings.TYPE_WIFI_CAMERA;
    }
}
