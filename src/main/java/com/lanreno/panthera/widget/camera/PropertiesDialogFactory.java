/*
 * Lazily created singleton that picks the PropertiesDialog subclass for a camera by its runtime
 * class. The instanceof tests run in a fixed order, so a camera matching several of them gets the
 * first branch. A camera matching none, including a null one, yields null, which callers have to
 * handle.
 */
package com.lanreno.panthera.widget.camera;

import android.content.Context;

import com.lanreno.camera.CameraDevice2;
import com.lanreno.camera.capture.UsbCamera;
import com.lanreno.camera.capture.UvcCamera;
import com.lanreno.camera.touptek.TouptekCamera;
import com.lanreno.camera.wifi.MicroscopeCamera;
import com.lanreno.camera.wifi.ParamCamera;

public class PropertiesDialogFactory {
    /**
     * volatile makes the double-checked lock in getInstance publish a fully constructed instance
     * to every thread.
     */
    private static volatile PropertiesDialogFactory mInstance = null;

    public static PropertiesDialogFactory getInstance() {
        if (mInstance == null) {
            synchronized (PropertiesDialogFactory.class) {
                if (mInstance == null) {
                    mInstance = new PropertiesDialogFactory();
                }
            }
        }
        return mInstance;
    }

    private PropertiesDialogFactory() {
    }

    public PropertiesDialog createDialog(Context context, CameraDevice2 camera) {
        if (camera instanceof MicroscopeCamera) {
            return new CameraSettingsView(context, camera);
        } else if (camera instanceof ParamCamera) {
            return new HubCameraSettingsView(context, camera);
        } else if (camera instanceof UsbCamera) {
            return new LocalImageParamsController(context, camera);
        } else if (camera instanceof UvcCamera) {
            return new ModelDPropertiesDialog(context, camera);
        } else if (camera instanceof TouptekCamera){
            return new TouptekPropertiesDialog(context, camera);
        }
        return null;
    }
}
