/*
 * When the application is built, registers a CameraDeviceApiImpl bound to the Application context
 * with the shared ComponentManager.
 */
package com.lanreno.device;

import android.app.Application;

import com.lanreno.component.Component;
import com.lanreno.component.ComponentManager;

public class CameraDevicesComponent implements Component {
    @Override
    public void onBuild(Application application) {
        ComponentManager.getInstance().setCameraDeviceApi(new CameraDeviceApiImpl(application));

    }
}
