package com.lanreno.camera;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.lanreno.camera.wifi.Microscope;
import com.lanreno.common.toast.BroadcastHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class MicroscopeStateBroadcasterTest {

    /** The microscope's objective and light reach a receiver of the state action, as MicroImageActivity registers it. */
    @Test
    public void stateReachesReceivers() {
        Context context = RuntimeEnvironment.getApplication();
        AtomicReference<Microscope> state = new AtomicReference<>();
        BroadcastHelper.registerReceiver(context, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                state.set(intent.getParcelableExtra(Microscope.EXTRA));
            }
        }, new IntentFilter("com.lanreno.sdk.microscope.state"));

        MicroscopeStateBroadcaster.sendMicroscopeState(context, new Microscope(40, 80));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(40, state.get().objectiveLens);
        assertEquals(80, state.get().lightIntensity);
    }
}
