/*
 * Runs the in-app camera hub with a UsbCamera or a UvcCamera as its source. A client connects
 * through the same WifiCameraTest.find search used for Wi-Fi cameras, pointed at the image server
 * port. The client's frames are decoded into a shared list, and the tests check frame sizes, a
 * picture taken through the hub, control ranges, and a parameter that must reach the real camera.
 * tearDown stops the search and the client preview. Each test's finally block closes its own
 * source camera.
 */
package com.lanreno.camera.hub;

import static com.lanreno.camera.WifiCameraTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.jiangdg.usbcamera.UVCCameraHelper;
import com.lanreno.Android.UVCamera;
import com.lanreno.camera.CameraDevice2;
import com.lanreno.camera.CameraFinder;
import com.lanreno.camera.WifiCameraTest;
import com.lanreno.camera.CameraParam;
import com.lanreno.camera.HostYuvImage;
import com.lanreno.camera.VideoFormat;
import com.lanreno.camera.capture.UsbCamera;
import com.lanreno.camera.capture.UvcCamera;
import com.lanreno.camera.capture.UvcCameraTest;
import com.lanreno.camera.wifi.CameraProperty;
import com.lanreno.camera.wifi.PantheraCamera;
import com.lanreno.camera.wifi.ParamCamera;
import com.lanreno.media.codec.HostCodecs;
import com.lanreno.panthera.widget.AutoFitTextureView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** The USB/UVC cameras' frames shared by the in-app hub; an image client (the app's own hub camera) fetches them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostYuvImage.class)
public class CameraHubTest {

    /**
     * Set in setUp from HostImageServer.port(), which returns the same value for every test in the
     * JVM.
     */
    private int port;
    /**
     * Stays null when a test fails before connectClient, which is why tearDown checks it.
     */
    private ParamCamera client;
    /**
     * Written on the client's delivery thread and read by the test thread. JUnit creates a new
     * test instance for each test, so the list starts empty every time.
     */
    private final List<Bitmap> frames = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        HostCodecs.install();
        port = HostImageServer.port();
    }

    @After
    public void tearDown() {
        CameraFinder.getInstance().stopSearch();
        if (client != null) client.stopPreview();
    }

    /** Finds the hub as the Wi-Fi screen finds a camera, and shows its stream. */
    private void connectClient() throws InterruptedException {
        // The search must find the hub as a PantheraCamera, which is then driven through its
        // ParamCamera type.
        CameraDevice2 found = WifiCameraTest.find(port);
        assertTrue(found instanceof PantheraCamera);
        client = (ParamCamera) found;
        client.setPreviewCallBack(new CameraDevice2.PreviewCallback() {
            @Override
            public void onFrame(byte[] data, int length, VideoFormat format) {
                // decodeByteArray returns null for bytes it cannot decode, and such a frame would
                // then fail the size checks.
                frames.add(BitmapFactory.decodeByteArray(data, 0, length));
            }

            @Override
            public void onSizeChanged(int width, int height) {
            }

            @Override
            public void onError() {
            }
        });
        client.startPreview();
    }

    @Test
    public void clientFetchesUsbFramesAndPictureAndSetsParameters() throws Exception {
        UsbCamera usb = new UsbCamera();
        // openCamera must succeed, and capture is started before preview.
        assertTrue(usb.openCamera());
        usb.startCapture();
        usb.startPreview();
        try {
            connectClient();
            await(() -> frames.size() >= 2);
            // The second decoded frame is checked and must be 1280×720.
            assertEquals(1280, frames.get(1).getWidth());
            assertEquals(720, frames.get(1).getHeight());

            // A picture: the hub has the camera capture one for this client
            AtomicReference<Bitmap> picture = new AtomicReference<>();
            client.captureBitmap(picture::set);
            await(() -> picture.get() != null);
            // The hub's picture is wider than its 1280-wide stream, and only the width is checked.
            assertEquals(1920, picture.get().getWidth());

            // The hub lists the camera's controls with their ranges; a value set by the client reaches the camera
            AtomicReference<Map<String, CameraProperty>> props = new AtomicReference<>();
            client.loadProperties(props::set);
            await(() -> props.get() != null);
            // Properties are keyed by the parameter's id string; brightness must span -64 to 64.
            CameraProperty brightness = props.get().get(CameraParam.HUB_Brightness.getId());
            assertEquals(-64f, brightness.min, 0f);
            assertEquals(64f, brightness.max, 0f);
            client.setParameter(30, CameraParam.HUB_Brightness);
            long[] ids = new long[1];
            // The camera's id comes straight from UVCamera, so brightness is read back from the
            // device rather than through the client. The read is awaited because the set reaches
            // the camera later.
            UVCamera.UVCam_findAllCamera(ids);
            await(() -> UVCamera.UVCam_getBrightness(ids[0]) == 30);
        } finally {
            usb.stopPreview();
            usb.close();
        }
    }

    /** UVC frames larger than the hub's output are scaled down whole: the scene's grey bottom rows stay at the bottom. */
    @Test
    public void largerUvcFramesAreScaledForClients() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UvcCameraTest.plugIn(activity);
        UvcCamera uvc = new UvcCamera(activity, new AutoFitTextureView(activity), 640, 480, UvcCamera.MJPEG);
        uvc.startPreview();
        try {
            connectClient();
            // as ImageSizeDialog changes the size
            uvc.getCameraManager().prepare();
            uvc.selectPreview16x9();
            // Frames received before the size change are dropped before three new ones are
            // awaited.
            frames.clear();
            await(() -> frames.size() >= 3);
            Bitmap frame = frames.get(2);
            // Clients still receive 640×480 even though the camera now produces wider 16:9 frames.
            assertEquals(640, frame.getWidth());
            assertEquals(480, frame.getHeight());
            int grey = 0;
            // Scans row 478, two rows above the bottom, counting pixels whose red–green and
            // green–blue differences are both under 24. More than 600 of the 640 must pass, which
            // shows the scene's grey bottom was scaled down with the rest instead of being cropped
            // away.
            for (int x = 0; x < 640; x++) {
                int c = frame.getPixel(x, 478);
                int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                if (Math.abs(r - g) < 24 && Math.abs(g - b) < 24) grey++;
            }
            assertTrue("grey pixels in the bottom row: " + grey, grey > 600);

            // A client's picture is taken at the capture size; the camera then goes back to its preview size
            AtomicReference<Bitmap> picture = new AtomicReference<>();
            client.captureBitmap(picture::set);
            await(() -> picture.get() != null);
            assertEquals(2592, picture.get().getWidth());
            // After the 2592-wide picture, the helper's preview width must return to 1280.
            await(() -> UVCCameraHelper.getInstance().getPreviewWidth() == 1280);
        } finally {
            uvc.stopPreview();
            uvc.close();
            CameraHubManager.getInstance().release();
        }
    }
}
