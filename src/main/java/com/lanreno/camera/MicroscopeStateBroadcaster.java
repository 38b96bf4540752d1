/*
 * Publishes a microscope's state as a broadcast carrying the Microscope object as an extra;
 * receivers must register for the same action string and read the same extra key.
 */
package com.lanreno.camera;

import android.content.Context;
import android.content.Intent;

import com.lanreno.camera.wifi.Microscope;
import com.lanreno.common.toast.BroadcastHelper;

public class MicroscopeStateBroadcaster {

    private static final String ACTION_MICROSCOPE_STATE_FILTER = "com.lanreno.sdk.microscope.state";

    public static void sendMicroscopeState(Context ctx, Microscope micro) {
        Intent intent = new Intent(ACTION_MICROSCOPE_STATE_FILTER);
        intent.putExtra("com.lanreno.sdk.protocol.Microscope", micro);
        BroadcastHelper.sendBroadcast(ctx, intent);
    }

}
