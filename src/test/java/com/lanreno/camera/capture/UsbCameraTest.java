/*
 * Drives a UsbCamera under Robolectric with native graphics and the HostYuvImage shadow. setUp
 * installs the host codecs, starts the image hub, opens the camera and starts capture and preview,
 * then sets a preview callback; the callback decodes each frame and records its width, height and
 * format ordinal, and counts onError calls. Each test waits on that record through awaitFrames or
 * WifiCameraTest.await, and then checks preview, still and recording sizes, restarts after format
 * and size changes, and that dialog sliders reach the native camera. tearDown undoes setUp in
 * reverse, clearing the callback before preview stops and the camera closes.
 */
package com.lanreno.camera.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanreno.Android.UVCamera;
import com.lanreno.camera.CameraDevice2;
import com.lanreno.camera.CameraParam;
import com.lanreno.camera.HostYuvImage;
import com.lanreno.camera.VideoFormat;
import com.lanreno.camera.WifiCameraTest;
import com.lanreno.camera.hub.HostImageServer;
import com.lanreno.media.codec.HostCodecs;
import com.lanreno.panthera.R;
import com.lanreno.panthera.widget.camera.PropertiesDialog;
import com.lanreno.panthera.widget.CameraSettingsDialogsTest;
import com.lanreno.panthera.widget.camera.PropertiesDialogFactory;
import com.warkiz.widget.IndicatorSeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** Camera side: the native-engine USB camera opened, streamed, snapped and recorded as UsbImageFragment does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostYuvImage.class)
public class UsbCameraTest {

    private UsbCamera camera;
    /**
     * Written by the preview callback and read by the tests' wait conditions, so a
     * CopyOnWriteArrayList lets size() and the last entry be read while frames are being added;
     * each entry is {width, height, format ordinal}.
     */
    private final List<int[]> frames = new CopyOnWriteArrayList<>();
    /**
     * Counts onError calls; sizeChangesLeaveOnePreviewLoop requires it to still be 0 after two
     * size changes.
     */
    private final AtomicInteger errors = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        HostCodecs.install();
        HostImageServer.port();
        camera = new UsbCamera();
        // Setup fails here, before any test runs, if the camera cannot be opened.
        assertTrue(camera.openCamera());
        camera.startCapture();
        camera.startPreview();
        camera.setPreviewCallBack(new CameraDevice2.PreviewCallback() {
            @Override
            public void onFrame(byte[] data, int length, VideoFormat format) {
                // Each frame must be a complete encoded image: decodeByteArray returns null for
                // bytes it cannot decode, and getWidth would then throw inside the callback.
                Bitmap b = BitmapFactory.decodeByteArray(data, 0, length);
                // The size stored is the decoded image's own size, not the one reported through
                // onSizeChanged, which this callback ignores.
                frames.add(new int[]{b.getWidth(), b.getHeight(), format.ordinal()});
            }

            @Override
            public void onSizeChanged(int width, int height) {
            }

            @Override
            public void onError() {
                errors.incrementAndGet();
            }
        });
    }

    @After
    public void tearDown() {
        camera.setPreviewCallBack(null);
        camera.stopPreview();
        camera.close();
    }

    private void awaitFrames(int more) throws InterruptedException {
        // The target is fixed from the count at call time, so the wait needs that many new frames;
        // with 4 frames held and more = 3 it waits until there are 7.
        int target = frames.size() + more;
        WifiCameraTest.await(() -> frames.size() >= target);
    }

    @Test
    public void previewPictureAndRecording() throws Exception {
        awaitFrames(3);
        // Only the newest frame is checked, so earlier frames of any size do not affect the
        // result.
        int[] last = frames.get(frames.size() - 1);
        assertEquals(1280, last[0]);
        assertEquals(720, last[1]);
        assertEquals(VideoFormat.RBG.ordinal(), last[2]);

        AtomicReference<Bitmap> picture = new AtomicReference<>();
        // The bitmap arrives asynchronously through the method reference and is polled below; the
        // still is expected at 1920x1080, larger than the 1280x720 preview frames.
        camera.captureBitmap(picture::set);
        WifiCameraTest.await(() -> picture.get() != null);
        assertEquals(1920, picture.get().getWidth());
        assertEquals(1080, picture.get().getHeight());

        File video = new File(RuntimeEnvironment.getApplication().getFilesDir(), "usb.mp4");
        assertTrue(camera.startRecord(video));
        // At least five more preview frames must arrive while recording, giving the file content
        // before stopRecord.
        awaitFrames(5);
        assertEquals(video.getAbsolutePath(), camera.getRecordPath());
        camera.stopRecord();
        // The file must exceed 1280 * 720 = 921600 bytes once recording has stopped.
        assertTrue(video.length() > 1280 * 720);
    }

    /** The YUYV stream and a size change restart the camera; the preview still gets JPEG frames of the new size. */
    @Test
    public void formatAndSizeChanges() throws Exception {
        camera.onPreviewStop();
        camera.selectPreview4x3Hs();
        // frames already on their way at the old size may still come first
        WifiCameraTest.await(() -> !frames.isEmpty() && frames.get(frames.size() - 1)[0] == 640);
        // The wait above ended only on a 640-wide frame, so this last entry is of the new size and
        // its height must be 480.
        int[] last = frames.get(frames.size() - 1);
        assertEquals(480, last[1]);
        // After this selection the manager's preview size index must read 2.
        assertEquals(2, camera.getUsbCameraManager().getPreviewSizeIndex());

        // As ImageSizeDialog picks 5M: the 4:3 capture size
        camera.getUsbCameraManager().selectCapture5M();
        AtomicReference<Bitmap> picture = new AtomicReference<>();
        camera.captureBitmap(picture::set);
        WifiCameraTest.await(() -> picture.get() != null);
        // 2592x1944 keeps the 4:3 ratio of the 640x480 preview (2592 / 1944 = 4 / 3).
        assertEquals(2592, picture.get().getWidth());
        assertEquals(1944, picture.get().getHeight());

        camera.setParameter(20, CameraParam.Brightness);
        camera.setParameter(1, CameraParam.Mirror);
        long[] ids = new long[20];
        // The array is filled by the native call, and ids[0] is taken as this test's camera.
        UVCamera.UVCam_findAllCamera(ids);
        // The brightness set through the camera's own setParameter must be what the native layer
        // reports for that id.
        assertEquals(20, UVCamera.UVCam_getBrightness(ids[0]));
    }

    /** The properties dialog the live screen opens for this camera sends each slider's value as it shows it. */
    @Test
    public void propertiesSlidersSetTheValuesTheyShow() {
        // The dialog is built for this camera on a fully set-up Activity, as the live screen would
        // open it.
        PropertiesDialog dialog = PropertiesDialogFactory.getInstance()
                .createDialog(Robolectric.buildActivity(Activity.class).setup().get(), camera);
        dialog.show();
        long[] ids = new long[20];
        UVCamera.UVCam_findAllCamera(ids);
        IndicatorSeekBar exposure = dialog.findViewById(R.id.seekbar_exposure);
        IndicatorSeekBar hue = dialog.findViewById(R.id.seekbar_hue);
        IndicatorSeekBar gamma = dialog.findViewById(R.id.seekbar_gamma);
        IndicatorSeekBar whiteBalance = dialog.findViewById(R.id.seekbar_white_balance);
        // The same drag fraction is applied to all four sliders; each slider's shown progress must
        // then equal the value read back from the native camera.
        for (IndicatorSeekBar slider : new IndicatorSeekBar[]{exposure, hue, gamma, whiteBalance}) {
            CameraSettingsDialogsTest.drag(slider, 0.75f);
        }
        assertEquals(exposure.getProgress(), UVCamera.UVCam_getExposure(ids[0]));
        assertEquals(hue.getProgress(), UVCamera.UVCam_getHue(ids[0]));
        assertEquals(gamma.getProgress(), UVCamera.UVCam_getGamma(ids[0]));
        assertEquals(whiteBalance.getProgress(), UVCamera.UVCam_getWB(ids[0]));
        dialog.dismiss();
    }

    /** Each size change ends the old preview loop: none is left reading the larger YUYV frames into its smaller buffer. */
    @Test
    public void sizeChangesLeaveOnePreviewLoop() throws Exception {
        camera.onPreviewStop();
        camera.selectPreview4x3Hs();
        // Two size changes in a row; the 960-high frames checked below must come from the last
        // one.
        camera.selectPreview4x3();
        awaitFrames(3);
        assertEquals(960, frames.get(frames.size() - 1)[1]);
        // No error may be reported through the callback across both restarts.
        assertEquals(0, errors.get());
    }
}
