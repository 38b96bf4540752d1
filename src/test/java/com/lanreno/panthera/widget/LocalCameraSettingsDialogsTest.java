package com.lanreno.panthera.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.lanreno.camera.CameraDevice2;
import com.lanreno.camera.HostYuvImage;
import com.lanreno.camera.capture.UsbCamera;
import com.lanreno.camera.touptek.TouptekCamera;
import com.lanreno.camera.touptek.TpLib;
import com.lanreno.panthera.R;
import com.lanreno.panthera.config.ImageTransferStore;
import com.lanreno.panthera.config.UsbPictureStore;
import com.warkiz.widget.IndicatorSeekBar;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** J12 with the USB and Touptek cameras: each dialog the overlay offers sets the camera. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostYuvImage.class)
public class LocalCameraSettingsDialogsTest {
    private final List<Integer> messages = new ArrayList<>();
    private Activity activity;
    private FrameLayout root;

    private CameraOverlayController overlay(CameraDevice2 camera) {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        root = new FrameLayout(activity);
        activity.setContentView(root);
        final CameraOverlayController overlay = new CameraOverlayController(activity);
        overlay.initImageSettingButtons(root);
        // as ImageFragment's handler: 777 (hub switched) refreshes the buttons
        overlay.setHandler(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
                if (msg.what == 777) {
                    overlay.updateButtonsForCamera();
                }
            }
        });
        overlay.setCamera(camera);
        overlay.enableButtons();
        return overlay;
    }

    private Button button(int label) {
        ViewGroup buttons = (ViewGroup) ((ViewGroup) root.findViewById(R.id.camera_overlay)).getChildAt(0);
        for (int i = 0; i < buttons.getChildCount(); i++) {
            Button b = (Button) buttons.getChildAt(i);
            if (b.getText().toString().equals(activity.getString(label))) {
                return b;
            }
        }
        throw new AssertionError(activity.getString(label));
    }

    private Dialog open(int label) {
        Button b = button(label);
        assertEquals(View.VISIBLE, b.getVisibility());
        b.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void usbCameraPropertiesSizeTransferAndHub() {
        // the device's H.264 codec, which the camera restarts with a new size
        com.lanreno.media.codec.HostCodecs.install();
        UsbCamera camera = new UsbCamera();
        assertTrue(camera.openCamera());
        try {
            overlay(camera);
            assertEquals(View.GONE, button(R.string.overlay_white_balance).getVisibility());

            Dialog properties = open(R.string.overlay_properties);
            IndicatorSeekBar brightness = properties.findViewById(R.id.seekbar_brightness);
            int[] min = new int[1];
            int[] max = new int[1];
            camera.getUsbCameraManager().getBrightnessRange(min, max);
            assertEquals(min[0], brightness.getMin(), 0f);
            assertEquals(max[0], brightness.getMax(), 0f);
            int wanted = (min[0] + max[0]) / 2 + 1;
            brightness.setProgress(wanted);
            assertEquals(wanted, camera.getUsbCameraManager().getBrightness());
            properties.dismiss();

            Dialog size = open(R.string.overlay_image_size);
            // the other aspect than the camera's current one
            boolean wide = ((android.widget.RadioButton) size.findViewById(R.id.rb_preview_scale_16x9)).isChecked();
            size.findViewById(wide ? R.id.rb_preview_scale_4x3 : R.id.rb_preview_scale_16x9).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals((wide ? camera.getUsbCameraManager().getPreview4x3Size()
                    : camera.getUsbCameraManager().getPreview16x9Size()).width, UsbPictureStore.getPreviewWidth());
            List<Intent> sent = shadowOf(activity).getBroadcastIntents();
            assertEquals("com.lanreno.uvc.resolution.changed", sent.get(sent.size() - 1).getAction());
            size.dismiss();

            Dialog transfer = open(R.string.overlay_transfer);
            transfer.findViewById(R.id.cb_mirror).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(ImageTransferStore.MODE_MIRROR, ImageTransferStore.getMode());
            transfer.dismiss();

            boolean streaming = camera.isStreaming();
            Dialog hub = open(R.string.overlay_hub);
            hub.findViewById(R.id.hub_cb).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(!streaming, camera.isStreaming());
            assertEquals(!streaming, button(R.string.overlay_hub).isSelected());
            assertEquals(List.of(ImageTransferStore.MODE_MIRROR, 777), messages);
        } finally {
            camera.stopCapture();
            camera.close();
        }
    }

    @Test
    public void touptekPropertiesAndWhiteBalanceGains() {
        TpLib lib = TpLib.getInstance();
        lib.Init();
        TouptekCamera camera = new TouptekCamera();
        assertTrue(camera.connect());
        overlay(camera);
        assertEquals(View.GONE, button(R.string.overlay_image_size).getVisibility());

        Dialog properties = open(R.string.overlay_properties);
        IndicatorSeekBar contrast = properties.findViewById(R.id.seekbar_contrast);
        assertEquals(lib.getParam(6).imax, contrast.getMax(), 0f);
        contrast.setProgress(lib.getParam(6).imin + 5);
        assertEquals(lib.getParam(6).imin + 5, lib.getParam(6).icurValue);
        properties.dismiss();

        Dialog wb = open(R.string.overlay_white_balance);
        IndicatorSeekBar red = wb.findViewById(R.id.seekbar_red_gain);
        assertEquals(lib.getParam(19).icurValue, red.getProgress());
        android.widget.CheckBox auto = wb.findViewById(R.id.cb_wb);
        if (auto.isChecked()) {
            auto.performClick();
        }
        red.layout(0, 0, 400, 40);
        long t = android.os.SystemClock.uptimeMillis();
        red.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 20, 0));
        red.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 10, 20, 0));
        assertEquals(lib.getParam(19).imin, lib.getParam(19).icurValue);
    }

    @Test
    public void uvcCameraProperties() throws Exception {
        com.lanreno.media.codec.HostCodecs.install();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        com.lanreno.camera.capture.UvcCameraTest.plugIn(host);
        com.lanreno.camera.capture.UvcCamera camera = new com.lanreno.camera.capture.UvcCamera(host,
                new AutoFitTextureView(host), 640, 480, com.lanreno.camera.capture.UvcCamera.MJPEG);
        List<Integer> frames = new java.util.concurrent.CopyOnWriteArrayList<>();
        camera.startPreview();
        long connected = System.currentTimeMillis();
        camera.setPreviewCallBack(new CameraDevice2.PreviewCallback() {
            public void onFrame(byte[] data, int length, com.lanreno.camera.VideoFormat format) {
                frames.add(length);
            }

            public void onSizeChanged(int width, int height) {
            }

            public void onError() {
            }
        });
        try {
            com.lanreno.camera.WifiCameraTest.await(() -> frames.size() >= 1);
            overlay(camera);
            Dialog properties = open(R.string.overlay_properties);
            IndicatorSeekBar brightness = properties.findViewById(R.id.seekbar_brightness);
            assertEquals(100f, brightness.getMax(), 0f);
            brightness.setProgress(camera.getCameraManager().getBrightness() == 60 ? 61 : 60);
            assertEquals(brightness.getProgress(), camera.getCameraManager().getBrightness());
        } finally {
            // the hub is attached 2.5 s after the device connects; release it after that
            Thread.sleep(Math.max(0, connected + 3000 - System.currentTimeMillis()));
            camera.stopPreview();
            camera.close();
        }
    }
}
