/*
 * Feeds QR codes to the device scanner screen through its camera preview and checks what it does
 * with each kind of code. scan opens the scanner from SettingsPopup and hands it one NV21 frame
 * holding the code. A JSON code names the camera directly. A link code names the camera's Wi-Fi
 * and is resolved either by its number or by asking a LuciRouter for the camera's address. joined
 * plays the system's part when that Wi-Fi connects, and await runs the main looper while other
 * threads work. liveScreenShows checks that the result became the current camera and can be shown.
 */
package com.lanreno.scann;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.android.providers.media.MediaProvider;
import com.lanreno.common.toast.BroadcastHelper;
import com.lanreno.component.ComponentManager;
import com.lanreno.component.sdk.device.CamDevice;
import com.lanreno.component.sdk.device.CameraDeviceApi;
import com.lanreno.media.codec.HostCodecs;
import com.lanreno.panthera.activity.CameraDeviceScannerActivity;
import com.lanreno.panthera.activity.MicroImageActivity;
import com.lanreno.panthera.config.StudentWifiStore;
import com.lanreno.panthera.widget.SettingsPopup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Collections;

import standin.camera.WifiCameraServer;
import standin.router.LuciRouter;

/** QR codes shown to the scanner screen's camera, decoded from its preview frames. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the other live-screen tests: their sandbox holds the camera's native library
public class DeviceScannerTest {
    private static final int W = 640, H = 480; // the camera's preview size

    private Application app;
    private WifiManager wifi;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Android gives Wi-Fi scan results only with the fine location permission granted and
        // location turned on, so both are set, along with Wi-Fi itself.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
    }

    /** Opens the scanner from the settings popup's "QR code scan" and shows its camera the QR code. */
    private Activity scan(String text) throws Exception {
        Activity home = Robolectric.buildActivity(Activity.class).setup().get();
        home.setTheme(com.lanreno.panthera.R.style.AppTheme);
        View anchor = new View(home);
        ((FrameLayout) home.findViewById(android.R.id.content)).addView(anchor);
        new SettingsPopup(home).showAt(anchor);
        // The scanner is reached the way a user reaches it, so the intent that starts it comes
        // from the popup's own click.
        shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(com.lanreno.panthera.R.id.qrcode_scan).performClick();
        // The scanner is built from the intent the home activity started, since Robolectric does
        // not launch started activities by itself.
        ActivityController<CameraDeviceScannerActivity> controller = Robolectric.buildActivity(
                CameraDeviceScannerActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        // The scanner is a MipcaActivityCapture, and its camera field is the camera whose preview
        // callback receives the frame.
        MipcaActivityCapture activity = controller.get();
        // A 360 × 360 code is centred in the 640 × 480 frame, starting at x 140 and y 60, which
        // leaves a light border around it.
        BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 360, 360);
        byte[] nv21 = new byte[W * H * 3 / 2];
        for (int y = 0; y < H; y++) {
            for (int x = 0; x < W; x++) {
                int qx = x - (W - 360) / 2, qy = y - (H - 360) / 2;
                boolean dark = qx >= 0 && qy >= 0 && qx < 360 && qy < 360 && qr.get(qx, qy);
                // Luma 16 marks dark modules and 235 light ones, the black and white levels of
                // video-range luma.
                nv21[y * W + x] = (byte) (dark ? 16 : 235);
            }
        }
        // NV21 holds W × H luma bytes followed by W × H / 2 bytes of interleaved chroma, 460800
        // bytes in all; a chroma of 128 means no colour, so the frame is grey.
        java.util.Arrays.fill(nv21, W * H, nv21.length, (byte) 128);
        // Decoding posts its result back to the main looper, so callers wait for the outcome with
        // await.
        shadowOf(activity.camera).invokePreviewCallback(nv21);
        return activity;
    }

    /** Runs the main looper until the condition holds, as the decode and router threads post to it. */
    private static void await(java.util.function.BooleanSupplier done, long ms) throws InterruptedException {
        // Does not fail on timeout; each caller asserts the outcome itself.
        long end = System.currentTimeMillis() + ms;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A final idle runs whatever was posted just as the condition became true or the time ran
        // out.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The camera's Wi-Fi comes up: the phone is on it and the system tells every network callback. */
    private void joined(String ssid) {
        // The connection info shows the camera's SSID before any callback fires, so a callback
        // that reads it sees the new network.
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wifi).setConnectionInfo(info);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = ShadowNetwork.newInstance(7);
        // Every registered callback receives onAvailable, including those the scanner registered
        // when it asked for the network.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(cm).getNetworkCallbacks()) {
            callback.onAvailable(network);
        }
    }

    /**
     * The found camera is a new entry of the camera list and the current one; the live screen shows it.
     * Entries are counted by name: the Touptek library announces its own camera 2 s after the first live
     * screen of the JVM starts it, which may land in a later test.
     */
    private void liveScreenShows(String name, int port) throws Exception {
        CameraDeviceApi api = ComponentManager.getInstance().getCameraDeviceApi();
        // Exactly one entry with this name means the scan added the camera once.
        assertEquals(1, api.queryCameraDevices().stream().filter(d -> name.equals(d.getName())).count());
        CamDevice current = api.getCameraDevice();
        assertEquals(name, current.getName());
        assertEquals("127.0.0.1", current.getIp());
        assertEquals(port, current.getPort());
        // The live screen needs the same setup as in CameraSettingsDialogsTest: host codecs, a
        // media provider, a teacher host and a student number.
        HostCodecs.install();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(BroadcastHelper.KEY_TEACHER_SERVER_HOST, "127.0.0.1").commit();
        StudentWifiStore.setStudentNo("1"); // a student is logged in on the live screen
        ActivityController<MicroImageActivity> screen = Robolectric.buildActivity(MicroImageActivity.class).setup();
        View loading = screen.get().findViewById(com.lanreno.panthera.R.id.loading);
        // Waits up to 15 s for the loading view to hide, the sign that the camera's picture is
        // shown.
        await(() -> loading.getVisibility() == View.GONE, 15000);
        assertEquals(View.GONE, loading.getVisibility());
        // The live screen starts its preview again 800 ms after it finds the camera; closed before that,
        // the restart would keep reading from the stand-in after it closes.
        await(() -> false, 2000);
        screen.pause().stop().destroy();
    }

    /** A link code: once the scanner asks for the camera's Wi-Fi, that Wi-Fi comes up. */
    private Activity scanAndJoin(String text, String ssid) throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Activity activity = scan(text);
        // The callback count is taken after scan returns, so a later rise in the count shows the
        // scanner has asked for a network.
        int before = shadowOf(cm).getNetworkCallbacks().size();
        await(() -> shadowOf(cm).getNetworkCallbacks().size() > before, 5000);
        // The network is joined even if no request came within 5 s, in which case the test's later
        // asserts fail.
        joined(ssid);
        return activity;
    }

    @Test
    public void jsonCodeJoinsTheCameraWifiAndHandsBackTheDevice() throws Exception {
        try (WifiCameraServer camera = new WifiCameraServer(0, 8088, null)) {
            // The camera's SSID appears in the scan results, so the scanner sees it as a nearby
            // network.
            shadowOf(wifi).setScanResults(Collections.singletonList(
                    ShadowScanResult.newInstance("Cam-3", "02:00:00:00:00:03", "[WPA2-PSK]", -40, 2412)));
            Activity activity = scan("{\"ssid\":\"Cam-3\",\"device\":\"Microscope-3\",\"ip\":\"127.0.0.1\",\"port\":"
                    + camera.getPort() + "}");
            // The scanner adds a Wi-Fi configuration for the code's SSID, and WifiConfiguration
            // stores the SSID wrapped in quotes.
            await(() -> !wifi.getConfiguredNetworks().isEmpty(), 5000);
            assertEquals("\"Cam-3\"", wifi.getConfiguredNetworks().get(0).SSID);
            // Nothing is handed back while the connection is still pending.
            assertFalse(activity.isFinishing());

            joined("Cam-3");
            // The result is handed back as soon as the network callback runs, with no idle needed.
            assertTrue(activity.isFinishing());
            Intent result = shadowOf(activity).getResultIntent();
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals("Microscope-3", result.getStringExtra(LanrenoDeviceScannerActivity.EXTRA_DEVICE_NAME));
            assertEquals("127.0.0.1", result.getStringExtra(LanrenoDeviceScannerActivity.EXTRA_DEVICE_IP));
            assertEquals(camera.getPort(), result.getIntExtra(LanrenoDeviceScannerActivity.EXTRA_DEVICE_PORT, 0));
            // The returned device is now the current camera, and the live screen shows it from the
            // server.
            liveScreenShows("Microscope-3", camera.getPort());
        }
    }

    @Test
    public void linkCodeJoinsTheCameraWifiAndLooksItsAddressUpOnTheRouter() throws Exception {
        // a link code's camera is on port 8080
        try (LuciRouter router = new LuciRouter(0, "admin", "s3cret");
             WifiCameraServer camera = new WifiCameraServer(8080, 8088, null)) {
            router.addClient("AA:BB:CC:00:11:22", "127.0.0.1", "Cam-7");
            // The router host preference points the scanner at this router's port.
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString(LanrenoDeviceScannerActivity.KEY_ROUTER_HOST, "127.0.0.1:" + router.getPort()).commit();
            // Fields are split by semicolons: SSID, MAC address, the camera's password, the router
            // login, and -1. The -1 makes the scanner ask the router for the address.
            Activity activity = scanAndJoin("http://lanreno.cam/join?Cam-7;AA:BB:CC:00:11:22;camera123;admin;s3cret;-1", "Cam-7");
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The scanner binds the process to the camera's network once that network comes up.
            assertNotNull(cm.getBoundNetworkForProcess());
            // The router lookup runs off the main thread, so finishing can take several polls.
            await(activity::isFinishing, 15000);
            Intent result = shadowOf(activity).getResultIntent();
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals("Cam-7", result.getStringExtra(LanrenoDeviceScannerActivity.EXTRA_DEVICE_NAME));
            assertEquals("127.0.0.1", result.getStringExtra(LanrenoDeviceScannerActivity.EXTRA_DEVICE_IP));
            // Mode sta and status SUCCESS come back along with the address found on the router.
            assertEquals("sta", result.getStringExtra(LanrenoDeviceScannerActivity.EXTRA_DEVICE_MODE));
            assertEquals("SUCCESS", result.getStringExtra(LanrenoDeviceScannerActivity.EXTRA_DEVICE_STATUS));
            assertEquals("camera123", result.getStringExtra(LanrenoDeviceScannerActivity.EXTRA_DEVICE_PASS));
            liveScreenShows("Cam-7", 8080);
        }
    }

    @Test
    public void unreadableCodesShowTheCodeError() throws Exception {
        // plain text, and a link whose query needs the decryption key the build does not have
        CameraDeviceApi api = ComponentManager.getInstance().getCameraDeviceApi();
        // Counted before the loop, so the test can check that neither unreadable code adds a
        // device.
        int devices = api.queryCameraDevices().size();
        for (String text : new String[]{"hello camera", "http://lanreno.cam/join?q1w2e3r4t5y6u7i8o9p0AAAA=="}) {
            // Cleared for each code, so the toast checked is the one this scan showed.
            ShadowToast.reset();
            Activity activity = scan(text);
            await(activity::isFinishing, 5000);
            assertEquals(app.getString(R.string.tip_code_error), ShadowToast.getTextOfLatestToast());
            // There is no result intent at all: the scanner finishes without a device.
            assertNull(shadowOf(activity).getResultIntent());
            assertEquals(devices, api.queryCameraDevices().size());
        }
    }

    @Test
    public void numberedCameraIsHandedBackWithoutAskingTheRouter() throws Exception {
        // Port 1 on this host has no router in this test, so a router lookup could not give an
        // address.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(LanrenoDeviceScannerActivity.KEY_ROUTER_HOST, "127.0.0.1:1").commit();
        Activity activity = scanAndJoin("http://lanreno.cam/join?Cam-9;AA:BB:CC:00:11:99;camera123;admin;s3cret;12", "Cam-9");
        await(activity::isFinishing, 15000);
        Intent result = shadowOf(activity).getResultIntent();
        // The number 12 from the code's last field comes back with the SSID, and there is no IP
        // because no router was asked.
        assertEquals("12", result.getStringExtra(LanrenoDeviceScannerActivity.EXTRA_DEVICE_NO));
        assertEquals("Cam-9", result.getStringExtra(LanrenoDeviceScannerActivity.EXTRA_DEVICE_SSID));
        assertNull(result.getStringExtra(LanrenoDeviceScannerActivity.EXTRA_DEVICE_IP));
    }

    @Test
    public void cameraListedByTheRouterOnALaterPollIsFound() throws Exception {
        try (LuciRouter router = new LuciRouter(0, "admin", "s3cret")) {
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString(LanrenoDeviceScannerActivity.KEY_ROUTER_HOST, "127.0.0.1:" + router.getPort()).commit();
            ShadowToast.reset();
            Activity activity = scanAndJoin("http://lanreno.cam/join?Cam-7;AA:BB:CC:00:11:22;camera123;admin;s3cret;-1", "Cam-7");
            // the first poll does not list the camera yet
            await(() -> app.getString(R.string.device_find).equals(ShadowToast.getTextOfLatestToast()), 10000);
            // The client is added only after the device_find toast from an empty poll, so the
            // camera can be found only by a later poll.
            router.addClient("AA:BB:CC:00:11:22", "127.0.0.1", "Cam-7");
            await(activity::isFinishing, 15000);
            assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
            assertEquals("127.0.0.1", shadowOf(activity).getResultIntent().getStringExtra(LanrenoDeviceScannerActivity.EXTRA_DEVICE_IP));
        }
    }

    @Test
    public void routerWithoutTheCameraAddressHandsNothingBack() throws Exception {
        try (LuciRouter router = new LuciRouter(0, "admin", "s3cret")) {
            // A null address lists the camera as joined but without an address.
            router.addClient("AA:BB:CC:00:11:22", null, "Cam-7"); // joined, no lease yet
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString(LanrenoDeviceScannerActivity.KEY_ROUTER_HOST, "127.0.0.1:" + router.getPort()).commit();
            // the camera listed without an address, then a camera the router does not list
            String[][] cases = {{"Cam-7", "AA:BB:CC:00:11:22", app.getString(R.string.tip_ip_error)},
                    {"Cam-8", "AA:BB:CC:00:11:33", app.getString(R.string.device_find)}};
            // Each case scans again with its own scanner screen and expects no result. The toast
            // is tip_ip_error when the camera is listed without an address, and device_find when
            // it is not listed at all.
            for (String[] c : cases) {
                Activity activity = scanAndJoin(
                        "http://lanreno.cam/join?" + c[0] + ";" + c[1] + ";camera123;admin;s3cret;-1", c[0]);
                await(activity::isFinishing, 15000);
                // The last toast gives the scanner's reason for giving up.
                assertEquals(c[2], ShadowToast.getTextOfLatestToast());
                assertNull(shadowOf(activity).getResultIntent());
            }
        }
    }
}
