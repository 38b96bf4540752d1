/*
 * Exercises TpLib and TouptekCamera under Robolectric with native graphics. setUp initialises the
 * shared TpLib singleton; tests that need frames call openCamera, which connects, starts preview
 * and installs a callback that requires RBG frames whose array length equals the reported length,
 * queues each frame and records the size given to onSizeChanged. nextFrame and capture turn those
 * asynchronous callbacks into blocking waits of up to five seconds. tearDown clears the library's
 * handler and, only when a camera was opened, its callback and preview, because the TpLib instance
 * carries over between tests.
 */
package com.lanreno.camera.touptek;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanreno.camera.CameraDevice2;
import com.lanreno.camera.CameraParam;
import com.lanreno.camera.VideoFormat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Camera side: TpLib and TouptekCamera as MicroImageActivity and ToupTekImageFragment use them.
 * Native graphics: the live screen's tests run in this sandbox too (a native library binds to one sandbox).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TouptekCameraTest {
    /**
     * Bounded at 64; offer returns false instead of blocking when the queue is full, so the
     * callback thread is never held up by an unread backlog.
     */
    private final BlockingQueue<byte[]> frames = new ArrayBlockingQueue<>(64);
    /**
     * size[0] is the width and size[1] the height last passed to onSizeChanged.
     */
    private final int[] size = new int[2];
    private TpLib lib;
    private TouptekCamera camera;

    @Before
    public void setUp() {
        lib = TpLib.getInstance();
        // Init runs before every test, since TpLib.getInstance returns the same instance each
        // time.
        lib.Init();
    }

    @After
    public void tearDown() {
        lib.setCamCallback(null);
        // camera stays null in tests that never call openCamera, such as the enumeration test.
        if (camera != null) {
            camera.setPreviewCallBack(null);
            camera.stopPreview();
        }
    }

    /** openCamera() of the fragment: connect, start, and frames through the preview callback. */
    private void openCamera() {
        camera = new TouptekCamera();
        assertTrue(camera.connect());
        camera.startPreview();
        camera.setPreviewCallBack(new CameraDevice2.PreviewCallback() {
            @Override
            public void onFrame(byte[] frame, int length, VideoFormat format) {
                assertEquals(VideoFormat.RBG, format);
                assertEquals(frame.length, length);
                // Frames that arrive while the queue holds 64 are dropped rather than waited on.
                frames.offer(frame);
            }

            @Override
            public void onSizeChanged(int w, int h) {
                size[0] = w;
                size[1] = h;
            }

            @Override
            public void onError() {
            }
        });
    }

    private byte[] nextFrame() throws InterruptedException {
        // Clearing first discards frames queued earlier, so the frame returned arrived after this
        // call.
        frames.clear();
        byte[] frame = frames.poll(5, TimeUnit.SECONDS);
        assertNotNull("no frame", frame);
        return frame;
    }

    private Bitmap capture() throws InterruptedException {
        // Capacity one: a single bitmap is expected from captureBitmap.
        final BlockingQueue<Bitmap> bitmaps = new ArrayBlockingQueue<>(1);
        camera.captureBitmap(new CameraDevice2.BitmapCallback() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                bitmaps.offer(bitmap);
            }
        });
        Bitmap bitmap = bitmaps.poll(5, TimeUnit.SECONDS);
        assertNotNull("no capture", bitmap);
        return bitmap;
    }

    @Test
    public void enumerationReachesTheCameraHandlerAndListsTheCamera() throws Exception {
        final List<Integer> messages = new ArrayList<>();
        // The handler runs on the main looper, which under Robolectric only delivers messages when
        // idled, hence the idle calls in the loop below.
        lib.setCamCallback(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what);
            }
        });
        // Init is called again now that the handler is set, because the call in setUp ran without
        // one.
        lib.Init();
        // At most 200 rounds of 50 ms, about 10 seconds, idling the main looper each time; the
        // loop stops as soon as one message has arrived.
        for (int i = 0; i < 200 && messages.isEmpty(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The first message's what must be 1411.
        assertEquals(1411, (int) messages.get(0));
        // Exactly one camera must be enumerated, with an id and a name at index 0.
        assertEquals(1, lib.EnumCams());
        assertNotNull(lib.GetCamID(0));
        assertNotNull(lib.GetCamName(0));
    }

    @Test
    public void previewDeliversFramesAndResumesAfterStop() throws Exception {
        openCamera();
        byte[] first = nextFrame();
        assertEquals(1280, size[0]);
        assertEquals(720, size[1]);
        // 1280 * 720 * 3 = 2764800 bytes, three bytes per pixel of the reported size.
        assertEquals(1280 * 720 * 3, first.length);

        // onPause closes the camera, onResume opens it again.
        camera.stopPreview();
        // The pause lets frames already under way arrive before the queue is cleared, so the 500
        // ms poll that follows must find none.
        Thread.sleep(1000);
        frames.clear();
        assertNull(frames.poll(500, TimeUnit.MILLISECONDS));
        assertTrue(camera.connect());
        nextFrame();

        // a paused camera is restarted by startPreview alone
        camera.stopPreview();
        Thread.sleep(1000);
        // After this stop, startPreview is called without connect, unlike the restart above.
        camera.startPreview();
        nextFrame();
    }

    @Test
    public void captureIsServedByTheNextFrameAsABitmap() throws Exception {
        openCamera();
        nextFrame();
        // Capture is requested only after a frame has arrived; the bitmap must have the preview
        // frame's 1280x720 size.
        Bitmap bitmap = capture();
        assertEquals(1280, bitmap.getWidth());
        assertEquals(720, bitmap.getHeight());
    }

    @Test
    public void parameterSetIsReadBackWithItsSliderPosition() throws Exception {
        openCamera();
        camera.setParameter(1, CameraParam.TOUPTEK_MIRROR);
        // The mirror value set through setParameter is read back from TpLib under parameter id 37.
        assertEquals(1, lib.getParam(37).icurValue);

        // SetValue must return 0, after which parameter 9 reports 33 as its value and 757 as its
        // slider position.
        assertEquals(0, lib.SetValue(9, 33));
        TpParam brightness = lib.getParam(9);
        assertEquals(33, brightness.icurValue);
        assertEquals(757, brightness.icurPos);
    }
}
