/*
 * Lazily created singleton that chooses a white-balance dialog by camera class. A MicroscopeCamera
 * gets WifiWhiteBalanceDialog, a ParamCamera gets HubWhiteBalanceDialog and a TouptekCamera gets
 * TouptekWhiteBalanceDialog. Any other camera, including null, gets null, so callers must check
 * the result.
 */
package com.lanreno.panthera.widget.whitebalance;

import android.content.Context;

import com.flyco.dialog.d.a.a_2;
import com.lanreno.camera.CameraDevice2;
import com.lanreno.camera.touptek.TouptekCamera;
import com.lanreno.camera.wifi.MicroscopeCamera;
import com.lanreno.camera.wifi.ParamCamera;

public class DialogFactory {
    private static volatile DialogFactory mInstance = null;


    public static DialogFactory getInstance() {
        // The volatile field and the second null check inside the lock stop concurrent first calls
        // from creating two instances.
        if (mInstance == null) {
            synchronized (DialogFactory.class) {
                if (mInstance == null) {
                    mInstance = new DialogFactory();
                }
            }
        }

        return mInstance;
    }

    private DialogFactory() { }



    public a_2 createDialog(Context context, CameraDevice2 camera) {
        if (camera instanceof MicroscopeCamera) {
            return new WifiWhiteBalanceDialog(context, camera);
        }
        else if (camera instanceof ParamCamera) {
            return new HubWhiteBalanceDialog(context, camera);
        }
        else if (camera instanceof TouptekCamera) {
            return new TouptekWhiteBalanceDialog(context, camera);
        }
        else {
            return null;
        }
    }
}
