/*
 * Tests the Wi-Fi dialog on a plain Activity, using Robolectric's shadow WifiManager and
 * ConnectivityManager. fill opens a dialog, types a name and a password, presses OK and idles the
 * main looper. The tests then check the stored values, the network request registered with
 * ConnectivityManager, the error toast and the required-field error. Wi-Fi starts enabled, and
 * only the second test turns it off.
 */
package com.lanreno.panthera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.widget.EditText;

import com.lanreno.panthera.R;
import com.lanreno.panthera.config.StudentWifiStore;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;

/** The Wi-Fi name and password are kept and the network is joined. */
@RunWith(RobolectricTestRunner.class)
public class WifiSettingDialogTest {
  private Activity activity;
  private WifiManager wifi;
  private ConnectivityManager connectivity;

  @Before
  public void setUp() {
    activity = Robolectric.buildActivity(Activity.class).setup().get();
    wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    // Each test starts with Wi-Fi on; unknownNetworkOrWifiOffIsReported turns it off itself for
    // its second attempt.
    wifi.setWifiEnabled(true);
  }

  private WifiSettingDialog fill(String name, String pass) {
    WifiSettingDialog dialog = new WifiSettingDialog(activity);
    dialog.show();
    ((EditText) dialog.findViewById(R.id.nameEdt)).setText(name);
    ((EditText) dialog.findViewById(R.id.passEdt)).setText(pass);
    // Idles after OK so any work the click posts to the main looper has run before the caller
    // asserts.
    dialog.findViewById(R.id.ok).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    return dialog;
  }

  @Test
  public void keptAndJoined() {
    // Puts the name in the scan results; the next test types a name that appears in no scan
    // results and gets the error.
    shadowOf(wifi).setScanResults(Collections.singletonList(
        ShadowScanResult.newInstance("LabNet", "00:11:22:33:44:55", "[WPA2-PSK-CCMP]", -40, 2412)));
    WifiSettingDialog dialog = fill("LabNet", "secret12");
    // A valid entry closes the dialog and stores both the name and the password.
    assertFalse(dialog.isShowing());
    assertEquals("LabNet", StudentWifiStore.getWifiName());
    assertEquals("secret12", StudentWifiStore.getWifiPass());

    // the request for the network is made; when it comes up the process is bound to it
    assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());
    Network network = ShadowNetwork.newInstance(7);
    // Calls onAvailable on the single registered callback, as the system does when the requested
    // network comes up.
    shadowOf(connectivity).getNetworkCallbacks().iterator().next().onAvailable(network);
    assertEquals(network, connectivity.getBoundNetworkForProcess());

    // the next time the dialog opens with what was kept
    WifiSettingDialog again = new WifiSettingDialog(activity);
    again.show();
    assertEquals("LabNet", ((EditText) again.findViewById(R.id.nameEdt)).getText().toString());
  }

  @Test
  public void unknownNetworkOrWifiOffIsReported() {
    // No scan results are set in this test, so the typed name matches no network: the error toast
    // is shown and no callback is registered.
    fill("Nowhere", "secret12");
    assertEquals(activity.getString(R.string.tip_wifi_error), ShadowToast.getTextOfLatestToast());
    assertTrue(shadowOf(connectivity).getNetworkCallbacks().isEmpty());

    // Clears the first toast so the next check sees only the toast from the attempt with Wi-Fi
    // off.
    ShadowToast.reset();
    wifi.setWifiEnabled(false);
    fill("LabNet", "secret12");
    assertEquals(activity.getString(R.string.tip_wifi_error), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void emptyFieldsAreRequired() {
    // An empty name keeps the dialog open with a required_field error and shows no toast, so this
    // check runs before any network check.
    WifiSettingDialog dialog = fill("", "secret12");
    assertTrue(dialog.isShowing());
    assertEquals(activity.getString(R.string.required_field),
        ((EditText) dialog.findViewById(R.id.nameEdt)).getError().toString());
    assertNull(ShadowToast.getLatestToast());
  }
}
