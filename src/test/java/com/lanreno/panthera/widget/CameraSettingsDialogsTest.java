package com.lanreno.panthera.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lanreno.camera.CameraDevice2;
import com.lanreno.camera.wifi.MicroscopeCamera;
import com.lanreno.panthera.R;
import com.warkiz.widget.IndicatorSeekBar;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.camera.WifiCameraServer;

/** J12: the image setting dialogs, opened from the overlay buttons, set the camera. */
@RunWith(RobolectricTestRunner.class)
public class CameraSettingsDialogsTest {
    private WifiCameraServer server;
    private Activity activity;
    private FrameLayout root;
    private CameraOverlayController overlay;
    private CameraDevice2 camera;

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        root = new FrameLayout(activity);
        activity.setContentView(root);
        overlay = new CameraOverlayController(activity);
        overlay.initImageSettingButtons(root);
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.close();
        }
    }

    private void microscope() throws Exception {
        server = new WifiCameraServer(0, 0, null);
        use(new MicroscopeCamera("127.0.0.1", server.getPort()));
    }

    private void use(CameraDevice2 device) {
        camera = device;
        overlay.setCamera(camera);
        overlay.enableButtons();
    }

    /** Clicks the overlay button with this label and returns the dialog it opened. */
    private Dialog open(int label) {
        ViewGroup buttons = (ViewGroup) ((ViewGroup) root.findViewById(R.id.camera_overlay)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            android.widget.Button b = (android.widget.Button) buttons.getChildAt(i);
            if (b.getText().toString().equals(activity.getString(label))) {
                assertEquals(View.VISIBLE, b.getVisibility());
                b.performClick();
                idle();
                return ShadowDialog.getLatestDialog();
            }
        }
        throw new AssertionError("no button " + activity.getString(label));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 750 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The value the stand-in camera holds for a control id, as it serves it back. */
    private int cameraValue(String id) throws Exception {
        String path = camera instanceof com.lanreno.camera.wifi.ParamCamera ? "/camera/params" : "/input.json";
        try (InputStream in = new URL("http://127.0.0.1:" + server.getPort() + path).openStream()) {
            String json = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("\"id\":\"" + id + "\"[^}]*\"value\":(-?\\d+)").matcher(json);
            assertTrue(m.find());
            return Integer.parseInt(m.group(1));
        }
    }

    private void waitForCamera(String id, int value) throws Exception {
        for (int i = 0; i < 750 && cameraValue(id) != value; i++) {
            Thread.sleep(20);
        }
        assertEquals(value, cameraValue(id));
    }

    @Test
    public void propertiesDialogSendsSlidersToTheWifiCamera() throws Exception {
        microscope();
        Dialog dialog = open(R.string.overlay_properties);
        IndicatorSeekBar brightness = dialog.findViewById(R.id.seekbar_brightness);
        IndicatorSeekBar exposure = dialog.findViewById(R.id.seekbar_exposure);
        // ranges come from the camera's controls; exposure is shown divided by 100
        waitFor(() -> brightness.getMin() == -64f);
        // the loaded exposure (156, shown as 2) is pushed back to the camera first
        waitForCamera("10094850", 200);
        assertEquals(64f, brightness.getMax(), 0f);
        assertEquals(0.01f, exposure.getMin(), 1e-6f);
        assertEquals(50f, exposure.getMax(), 0f);

        brightness.setProgress(20);
        waitForCamera("9963776", 20);
        exposure.setProgress(12);
        waitForCamera("10094850", 1200);
    }

    @Test
    public void rapidSliderChangesLeaveTheCameraOnTheLastValue() throws Exception {
        microscope();
        Dialog dialog = open(R.string.overlay_properties);
        IndicatorSeekBar contrast = dialog.findViewById(R.id.seekbar_contrast);
        waitFor(() -> contrast.getMax() == 64f);
        for (int value = 0; value <= 64; value++) {
            contrast.setProgress(value);
        }
        waitForCamera("9963777", 64);
    }

    /** The first row of a dialog's list, laid out. */
    private static View row(Dialog dialog, int index) {
        androidx.recyclerview.widget.RecyclerView list = dialog.findViewById(R.id.list);
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 600);
        return list.getChildAt(index);
    }

    @Test
    public void presetsAreSavedListedAppliedAndDeleted() throws Exception {
        microscope();
        Dialog properties = open(R.string.overlay_properties);
        IndicatorSeekBar brightness = properties.findViewById(R.id.seekbar_brightness);
        waitFor(() -> brightness.getMin() == -64f);
        brightness.setProgress(20);

        properties.findViewById(R.id.save).performClick();
        idle();
        Dialog name = ShadowDialog.getLatestDialog();
        ((android.widget.EditText) name.findViewById(R.id.edit)).setText("bright");
        name.findViewById(R.id.ok).performClick();
        idle();

        brightness.setProgress(-30);
        waitForCamera("9963776", -30);

        properties.findViewById(R.id.reset).performClick();
        idle();
        Dialog presets = ShadowDialog.getLatestDialog();
        // the snapshot taken when the dialog opened is listed first, as "default"
        View saved = row(presets, 1);
        assertEquals("bright", ((android.widget.TextView) saved.findViewById(android.R.id.text1)).getText().toString());
        saved.performClick();
        idle();
        assertEquals(20, brightness.getProgress());
        waitForCamera("9963776", 20);

        properties.findViewById(R.id.reset).performClick();
        idle();
        presets = ShadowDialog.getLatestDialog();
        // the row's swipe menu: its delete item
        ViewGroup menu = row(presets, 1).findViewById(R.id.swipe_right);
        menu.getChildAt(0).performClick();
        idle();
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) presets.findViewById(R.id.list)).getAdapter().getItemCount());
        assertEquals(java.util.Arrays.asList("default"), new com.lanreno.panthera.database.ProfileStore().getNamesByType(2));
    }

    /** Presses and releases a slider at the given fraction of its width, as a finger does. */
    private static void drag(IndicatorSeekBar bar, float fraction) {
        bar.layout(0, 0, 400, 40);
        float x = 10 + (400 - 20) * fraction;
        long t = android.os.SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, 20, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, 20, 0));
    }

    @Test
    public void whiteBalanceGainsFollowAutoAndReachTheCamera() throws Exception {
        microscope();
        Dialog dialog = open(R.string.overlay_white_balance);
        IndicatorSeekBar red = dialog.findViewById(R.id.seekbar_red_gain);
        android.widget.CheckBox auto = dialog.findViewById(R.id.cb_wb);
        waitFor(() -> red.getMax() == 255f);
        assertEquals(128, red.getProgress());
        // the camera starts in automatic white balance: the gains are locked
        assertTrue(auto.isChecked());
        assertTrue(!red.isEnabled());

        auto.performClick();
        waitForCamera("9963788", 0);
        assertTrue(red.isEnabled());
        drag(red, 1f);
        assertEquals(255, red.getProgress());
        waitForCamera("9963807", 255);
    }

    @Test
    public void transferMirrorsTheWifiCamera() throws Exception {
        microscope();
        Dialog dialog = open(R.string.overlay_transfer);
        android.widget.CheckBox mirror = dialog.findViewById(R.id.cb_mirror);
        // the boxes answer once the camera's state is loaded
        waitFor(() -> !((com.lanreno.camera.wifi.WifiCamera) camera).getProperties().isEmpty());
        Thread.sleep(100);
        idle();
        assertTrue(!mirror.isChecked());
        mirror.performClick();
        waitForCamera("9963822", 1);
    }

    @Test
    public void hubCameraPropertiesAndHubInfo() throws Exception {
        server = new WifiCameraServer(0, 0, "Panthera");
        use(new com.lanreno.camera.wifi.ParamCamera("127.0.0.1", server.getPort()));
        Dialog properties = open(R.string.overlay_properties);
        IndicatorSeekBar saturation = properties.findViewById(R.id.seekbar_saturation);
        waitFor(() -> saturation.getMax() == 128f);
        saturation.setProgress(100);
        waitForCamera("4112", 100);
        properties.dismiss();

        Dialog info = open(R.string.overlay_hub);
        assertEquals("127.0.0.1", ((android.widget.TextView) info.findViewById(R.id.hub_ip)).getText().toString());
        assertEquals(String.valueOf(server.getPort()),
                ((android.widget.TextView) info.findViewById(R.id.hub_port)).getText().toString());
    }
}
