/*
 * Checks DeviceUtils.isNetworkAllowed in three states of the shadow WifiManager, along with the
 * toast it shows each time it refuses.
 */
package com.lanreno.panthera.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.lanreno.panthera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilsTest {

    @Test
    public void networkAllowedOnlyWithWifiOnAndANamedNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifiManager.setWifiEnabled(false);
        // With Wi-Fi off the check fails and shows the disconnected-network tip.
        assertFalse(DeviceUtils.isNetworkAllowed(context));
        assertEquals(context.getString(R.string.tip_disconnect_network), ShadowToast.getTextOfLatestToast());

        wifiManager.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("Lab");
        shadowOf(wifiManager).setConnectionInfo(info);
        // With Wi-Fi on but the SSID "Lab", the check fails with a different tip, so the network
        // name is checked as well as the Wi-Fi state.
        assertFalse(DeviceUtils.isNetworkAllowed(context));
        assertEquals(context.getString(R.string.tip_disconnect_lanreno_network), ShadowToast.getTextOfLatestToast());

        // Changing the SSID on the same WifiInfo to "LabNet-07" makes the check pass, with Wi-Fi
        // still on.
        shadowOf(info).setSSID("LabNet-07");
        assertTrue(DeviceUtils.isNetworkAllowed(context));
    }
}
