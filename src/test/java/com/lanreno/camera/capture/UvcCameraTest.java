/*
 * Drives one UvcCamera end to end under Robolectric. plugIn registers a video-class USB device in
 * the shadow UsbManager. The test then opens the camera, records the size and format of each
 * preview frame, takes a picture, switches to manual exposure and records a clip. Host codecs and
 * the image server port are prepared before the activity is built. The finally block waits out the
 * hub's attach delay before it closes the camera and releases the hub singleton, so nothing
 * carries over into later tests.
 */
package com.lanreno.camera.capture;

import static com.lanreno.camera.WifiCameraTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.lanreno.camera.CameraDevice2;
import com.lanreno.camera.CameraParam;
import com.lanreno.camera.HostYuvImage;
import com.lanreno.camera.VideoFormat;
import com.lanreno.camera.hub.CameraHubManager;
import com.lanreno.camera.hub.HostImageServer;
import com.lanreno.media.codec.HostCodecs;
import com.lanreno.panthera.widget.AutoFitTextureView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/** Camera side: the UVC-engine camera found on USB, opened, streamed (NV21), snapped and recorded as UvcImageFragment does. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = HostYuvImage.class)
public class UvcCameraTest {

    /** A UVC camera plugged in, with the user's permission. */
    public static UsbDevice plugIn(Context context) {
        // The device name given to the builder is the node path, which getDeviceName returns and
        // the test later compares with getIp(). The empty configuration array describes no
        // interfaces.
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0c45, 0x6366, UsbConstants.USB_CLASS_VIDEO,
                0, 0, "Maker", "USB Microscope", "1.0", new UsbConfiguration[0], "SN1", false, false, false, false, true)
                .build(new IUsbSerialReader.Default());
        // The true flag grants the permission, so opening the device needs no permission prompt.
        shadowOf(context.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
        return device;
    }

    @Test
    public void openedStreamsSnapsAndRecords() throws Exception {
        HostCodecs.install();
        HostImageServer.port();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UsbDevice device = plugIn(activity);

        UvcCamera camera = new UvcCamera(activity, new AutoFitTextureView(activity), 640, 480, UvcCamera.MJPEG);
        // Frames arrive on the camera's delivery thread while the test thread polls the list,
        // hence a copy-on-write list.
        List<int[]> frames = new CopyOnWriteArrayList<>();
        camera.startPreview();
        // Taken before the callback is set, so the finally block can measure 3 s from the moment
        // of connection.
        long connected = System.currentTimeMillis();
        camera.setPreviewCallBack(new CameraDevice2.PreviewCallback() {
            @Override
            public void onFrame(byte[] data, int length, VideoFormat format) {
                // Only the length and the format ordinal are kept, which is all the size and
                // format checks need.
                frames.add(new int[]{length, format.ordinal()});
            }

            @Override
            public void onSizeChanged(int width, int height) {
            }

            @Override
            public void onError() {
            }
        });
        try {
            assertEquals(device.getDeviceName(), camera.getIp());
            // NV21 uses 12 bits per pixel, so a 640×480 frame is 640*480*3/2 = 460800 bytes; the
            // third frame is the one checked.
            await(() -> frames.size() >= 3);
            assertEquals(640 * 480 * 3 / 2, frames.get(2)[0]);
            assertEquals(VideoFormat.NV21.ordinal(), frames.get(2)[1]);

            // The picture is taken at the 4:3 5M size, then the preview goes back to 640x480
            AtomicReference<Bitmap> picture = new AtomicReference<>();
            camera.captureBitmap(picture::set);
            await(() -> picture.get() != null);
            assertEquals(2592, picture.get().getWidth());
            assertEquals(1944, picture.get().getHeight());
            // Waiting until the newest frame is 460800 bytes again shows the preview returned to
            // 640×480 after the 2592×1944 capture.
            await(() -> frames.get(frames.size() - 1)[0] == 640 * 480 * 3 / 2);

            // Manual exposure: the value set reaches the camera
            camera.setParameter(0, CameraParam.AutoExposure);
            camera.setParameter(70, CameraParam.Exposure);
            // Setting 0 on AutoExposure must leave the manager in manual mode, and the exposure of
            // 70 must be read back unchanged.
            assertEquals(false, camera.getCameraManager().isAutoExposure());
            assertEquals(70, camera.getCameraManager().getExposure());

            File dir = activity.getFilesDir();
            File video = new File(dir, "uvc_1");
            // The path given has no extension; stopRecording returns it with ".mp4" appended.
            camera.startRecording(video);
            int seen = frames.size();
            // seen is read after recording starts, so the five extra frames are ones delivered
            // while recording.
            await(() -> frames.size() >= seen + 5);
            String path = camera.stopRecording();
            assertEquals(video.getAbsolutePath() + ".mp4", path);
            // The file is polled until it exceeds 640*480 = 307200 bytes, because it may still be
            // growing when stopRecording returns.
            await(() -> new File(path).length() > 640 * 480);
            // A raw "uvc.h264" stream in the same directory must also pass 307200 bytes.
            assertTrue(new File(dir, "uvc.h264").length() > 640 * 480);
        } finally {
            // the hub is attached 2.5 s after the device connects; release it after that
            Thread.sleep(Math.max(0, connected + 3000 - System.currentTimeMillis()));
            camera.stopPreview();
            camera.close();
            // The hub is a singleton, so it is released here to keep it from leaking into the next
            // test.
            CameraHubManager.getInstance().release();
        }
    }
}
