/*
 * Checks the size rules the USB and UVC camera managers share: which preview sizes are kept and in
 * what order, which capture size goes with the chosen preview ratio, and what each megapixel
 * choice picks. The USB case queries the manager directly on the first native camera id; the UVC
 * case plugs in a device, waits for it to open, and reads a controller after prepare.
 */
package com.lanreno.camera.capture;

import static com.lanreno.camera.WifiCameraTest.await;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.jiangdg.usbcamera.UVCCameraHelper;
import com.lanreno.Android.UVCamera;
import com.lanreno.camera.hub.CameraHubManager;
import com.lanreno.camera.hub.HostImageServer;
import com.lanreno.panthera.widget.AutoFitTextureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The preview and capture size rules both engines share (AbstractCameraSizes) over their CameraSize lists. */
@RunWith(RobolectricTestRunner.class)
public class CameraSizesTest {

    /**
     * Turns sizes into "WxH" strings so whole lists compare in one assertion.
     */
    private static List<String> names(List<CameraSize> sizes) {
        List<String> list = new ArrayList<>();
        for (CameraSize s : sizes) list.add(s.width + "x" + s.height);
        return list;
    }

    private static String size(int w, int h) {
        return w + "x" + h;
    }

    /** The native camera lists its MJPG and YUYV sizes (so some twice); the manager keeps each once, in its filters' order. */
    @Test
    public void usbSizesFilteredAndCapturePickedByRatioAndMegapixels() {
        long[] ids = new long[20];
        // Fills the array with camera ids; only the first is used.
        UVCamera.UVCam_findAllCamera(ids);
        UsbCameraManager m = new UsbCameraManager(ids[0]);
        assertEquals(Arrays.asList("1280x720", "1280x960", "640x480"), names(m.getSupportedPreviewSizes()));
        assertEquals(Arrays.asList("2592x1944", "2048x1536", "1600x1200", "1920x1080", "1280x960", "1280x720"),
                names(m.getSupportedCaptureSizes()));
        assertEquals(Arrays.asList(1, 0, 2), m.getPreviewSizeIndices());

        // First preview size, and the widest capture size of its ratio
        assertEquals("1280x720", size(m.getPreviewWidth(), m.getPreviewHeight()));
        assertEquals("1920x1080", size(m.getCaptureWidth(), m.getCaptureHeight()));
        assertEquals(Arrays.asList("1920x1080", "1280x720"), names(m.getCaptureSizesMatchingPreviewRatio()));
        // No 5M size of 16:9: the first of the ratio is taken
        m.selectCapture5M();
        assertEquals("1920x1080", size(m.getCaptureWidth(), m.getCaptureHeight()));
        // 1M picks 1280x720 (921,600 pixels), the 16:9 size closest to it.
        m.selectCapture1M();
        assertEquals("1280x720", size(m.getCaptureWidth(), m.getCaptureHeight()));

        m.selectPreview4x3();
        // Choosing 4:3 changes the preview size index to 0 as well as the ratio used for capture
        // sizes.
        assertEquals(0, m.getPreviewSizeIndex());
        m.selectCapture5M();
        // 2592x1944 is 5,038,848 pixels, the 4:3 size for 5M.
        assertEquals("2592x1944", size(m.getCaptureWidth(), m.getCaptureHeight()));
        m.selectCapture3M();
        // 3M is checked through the stored megapixel choice; the matching 4:3 size is 2048x1536,
        // 3,145,728 pixels.
        assertEquals(3, m.getCaptureMegapixels());
        m.selectCapture2M();
        // 1600x1200 is 1,920,000 pixels, the 4:3 size for 2M.
        assertEquals("1600x1200", size(m.getCaptureWidth(), m.getCaptureHeight()));
        m.selectPreview4x3Hs();
        assertEquals("640x480", size(m.getPreviewWidth(), m.getPreviewHeight()));
    }

    /** The UVC controller keeps the camera's order; a 16:9 preview pairs with 2M, the others with 5M. */
    @Test
    public void uvcSizesInCameraOrderAndCaptureByPreviewMode() throws Exception {
        // The host image server is started before any camera is plugged in.
        HostImageServer.port();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UvcCameraTest.plugIn(activity);
        UvcCamera camera = new UvcCamera(activity, new AutoFitTextureView(activity), 1280, 720, UvcCamera.MJPEG);
        camera.startPreview();
        long connected = System.currentTimeMillis();
        try {
            await(() -> UVCCameraHelper.getInstance().isCameraOpened());
            UvcCameraController c = camera.getCameraManager();
            // Sizes are read only after prepare; before it the controller has queried nothing.
            c.prepare();
            assertEquals(Arrays.asList("640x480", "1280x720", "1280x960"), names(c.getSupportedPreviewSizes()));
            assertEquals("1920x1080", size(c.getCaptureWidth(), c.getCaptureHeight()));

            // A new controller on the same open helper, given a 4:3 preview before prepare, shows
            // the capture size follows the preview size set in advance.
            UvcCameraController fresh = new UvcCameraController(UVCCameraHelper.getInstance());
            fresh.setPreviewSize(640, 480);
            fresh.prepare();
            assertEquals("2592x1944", size(fresh.getCaptureWidth(), fresh.getCaptureHeight()));
        } finally {
            // Keeps the camera connected at least 3 s after preview start before closing; if 1200
            // ms have passed it sleeps 1800 ms, and never a negative time.
            Thread.sleep(Math.max(0, connected + 3000 - System.currentTimeMillis()));
            camera.stopPreview();
            camera.close();
            CameraHubManager.getInstance().release();
        }
    }
}
