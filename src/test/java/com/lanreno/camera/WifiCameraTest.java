/*
 * Runs the Wi-Fi camera path against a local camera server: CameraFinder locates it by port, and
 * the device it returns is driven through preview, capture, property loading and parameter
 * setting. All camera callbacks arrive off the test thread, so each helper gathers results in an
 * atomic reference or a locked list and polls with await, which also idles the main looper.
 * Servers and previews opened by a test are put in a shared list and closed after it, after the
 * search is stopped.
 */
package com.lanreno.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;

import com.lanreno.camera.wifi.CameraProperty;
import com.lanreno.camera.wifi.Microscope;
import com.lanreno.camera.wifi.MicroscopeCamera;
import com.lanreno.camera.wifi.PantheraCamera;
import com.lanreno.camera.wifi.PantheraCloudCamera;
import com.lanreno.camera.wifi.ParamCamera;
import com.lanreno.camera.wifi.WifiCamera;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import standin.camera.WifiCameraServer;

/** Camera side: the stand-in Wi-Fi camera found, streamed, snapped and set, as WifiImageFragment does. */
@RunWith(RobolectricTestRunner.class)
public class WifiCameraTest {

    /**
     * Servers and preview stoppers opened during a test, closed in tearDown in the order they were
     * added.
     */
    private final List<AutoCloseable> open = new ArrayList<>();

    @After
    public void tearDown() throws Exception {
        // Stopping the search first keeps a search left by a failing test from running into the
        // next one.
        CameraFinder.getInstance().stopSearch();
        for (AutoCloseable c : open) {
            c.close();
        }
    }

    /**
     * Public and static because the USB and size tests reuse it; polls every 20 ms for up to 10 s,
     * idling the main looper so broadcasts and posted callbacks are delivered.
     */
    public static void await(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /**
     * Binding can fail while an earlier run still holds the heartbeat port, so binding is retried
     * every 200 ms for up to 15 s before the BindException is rethrown.
     */
    private WifiCameraServer camera(String model, int heartbeatPort) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            try {
                // The listening port comes from the server via getPort(), so tests never name it.
                WifiCameraServer server = new WifiCameraServer(0, heartbeatPort, model);
                open.add(server);
                return server;
            } catch (java.net.BindException e) {
                // 8088 is the app's fixed heartbeat port: another test run may hold it for a moment
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    /** Finds the camera at this port as the Wi-Fi screen does. */
    public static CameraDevice2 find(int port) throws InterruptedException {
        AtomicReference<CameraDevice2> found = new AtomicReference<>();
        CameraFinder.getInstance().startSearch("127.0.0.1", port, new CameraFinder.SearchListener() {
            @Override
            public void onCameraFound(CameraDevice2 camera) {
                // compareAndSet keeps the first device reported, even if the search reports again
                // before it is stopped.
                found.compareAndSet(null, camera);
            }

            @Override
            public void onSearchAttempt(int attempt) {
            }
        });
        await(() -> found.get() != null);
        // The search is stopped once a device is found, so later tests start from an idle finder.
        CameraFinder.getInstance().stopSearch();
        return found.get();
    }

    /** Frames handed to the preview callback, as WifiImageFragment.startCameraPreview receives them. */
    private List<Bitmap> preview(CameraDevice2 camera) {
        List<Bitmap> frames = new ArrayList<>();
        camera.setPreviewCallBack(new CameraDevice2.PreviewCallback() {
            @Override
            public void onFrame(byte[] data, int length, VideoFormat format) {
                // Frames are checked to arrive as JPEG-decodable data marked RBG, the format the
                // preview screen expects.
                assertEquals(VideoFormat.RBG, format);
                // The callback thread adds while the test thread counts and reads, so both sides
                // lock the list.
                synchronized (frames) {
                    frames.add(BitmapFactory.decodeByteArray(data, 0, length));
                }
            }

            @Override
            public void onSizeChanged(int width, int height) {
            }

            @Override
            public void onError() {
            }
        });
        // Registering stopPreview here ends the stream in tearDown even when an assertion fails
        // first.
        open.add(camera::stopPreview);
        camera.startPreview();
        return frames;
    }

    private static Bitmap capture(CameraDevice2 camera) throws InterruptedException {
        AtomicReference<Bitmap> shot = new AtomicReference<>();
        // captureBitmap returns at once; the bitmap comes through the callback.
        camera.captureBitmap(shot::set);
        await(() -> shot.get() != null);
        return shot.get();
    }

    private static Map<String, CameraProperty> load(WifiCamera camera) throws InterruptedException {
        AtomicReference<Map<String, CameraProperty>> loaded = new AtomicReference<>();
        // Each call starts a new load, so polling loops see the camera's current values rather
        // than a cached map.
        camera.loadProperties(loaded::set);
        await(() -> loaded.get() != null);
        return loaded.get();
    }

    @Test
    public void microscopeFoundStreamsSnapsAndKeepsParameters() throws Exception {
        // A null model gives the microscope camera type; heartbeat port 0 is used where heartbeats
        // are not checked.
        WifiCameraServer server = camera(null, 0);
        CameraDevice2 camera = find(server.getPort());
        assertTrue(camera instanceof MicroscopeCamera);

        List<Bitmap> frames = preview(camera);
        await(() -> frames.size() >= 3);
        synchronized (frames) {
            // Frame 2 is checked rather than frame 0, after streaming has settled, at 320x240.
            assertEquals(320, frames.get(2).getWidth());
            assertEquals(240, frames.get(2).getHeight());
        }
        Bitmap shot = capture(camera);
        assertEquals(320, shot.getWidth());

        camera.setParameter(20, CameraParam.Brightness);
        camera.setParameter(2, CameraParam.Resolution);
        // Parameters are applied asynchronously, so properties are reloaded until both new values
        // appear.
        await(() -> {
            try {
                Map<String, CameraProperty> p = load((WifiCamera) camera);
                return p.get(CameraParam.Resolution.getId()).value == 2 && p.get(CameraParam.Brightness.getId()).value == 20;
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
        // Resolution value 2 halves the capture width here, from 320 to 160.
        assertEquals(160, capture(camera).getWidth());
    }

    @Test
    public void hubCameraByModelStreamsFromItsUrlAndPostsParameters() throws Exception {
        assertTrue(find(camera("PantheraCloud", 0).getPort()) instanceof PantheraCloudCamera);
        // Exact class comparison: an unknown model must give the plain ParamCamera and not one of
        // its subclasses.
        assertTrue(find(camera("Other", 0).getPort()).getClass() == ParamCamera.class);
        CameraDevice2 camera = find(camera("Panthera", 0).getPort());
        assertTrue(camera instanceof PantheraCamera);

        List<Bitmap> frames = preview(camera);
        await(() -> frames.size() >= 2);
        assertNotNull(capture(camera));

        // Only properties loaded from the camera are sent.
        camera.setParameter(30, CameraParam.HUB_Brightness);
        // The first set came before any load, so nothing was sent and the loaded brightness is
        // still 0.
        assertEquals(0f, load((WifiCamera) camera).get(CameraParam.HUB_Brightness.getId()).value, 0f);
        // Now that properties are loaded, the same set is sent and the polling below sees 30.
        camera.setParameter(30, CameraParam.HUB_Brightness);
        await(() -> {
            try {
                return load((WifiCamera) camera).get(CameraParam.HUB_Brightness.getId()).value == 30;
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void searchCountsAttemptsWhileNoCameraAnswers() throws Exception {
        int port;
        // Binding and closing a socket yields a port that nothing listens on, so every search
        // attempt fails.
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) {
            port = s.getLocalPort();
        }
        AtomicInteger attempts = new AtomicInteger();
        CameraFinder.getInstance().startSearch("127.0.0.1", port, new CameraFinder.SearchListener() {
            @Override
            public void onCameraFound(CameraDevice2 camera) {
                // Any device found here fails the test, since no server runs on this port.
                throw new AssertionError("nothing listens");
            }

            @Override
            public void onSearchAttempt(int attempt) {
                attempts.set(attempt);
            }
        });
        // More than ten reported attempts show the search keeps retrying.
        await(() -> attempts.get() > 10);
        // let the request in flight see the stop before the next search starts
        CameraFinder.getInstance().stopSearch();
        Thread.sleep(300);
    }

    @Test
    public void microscopeStateIsBroadcastAndHeartbeatCarriesSeqNo() throws Exception {
        // This test needs heartbeats, so the server takes port 8088 and may have to retry the
        // bind.
        WifiCameraServer server = camera(null, 8088);
        Context context = RuntimeEnvironment.getApplication();
        AtomicReference<Microscope> state = new AtomicReference<>();
        // Microscope state reaches the app only as a broadcast, caught here into an atomic
        // reference.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                state.set(intent.getParcelableExtra(Microscope.EXTRA));
            }
        }, new IntentFilter("com.lanreno.sdk.microscope.state"));

        MicroscopeCamera camera = (MicroscopeCamera) find(server.getPort());
        preview(camera);
        // The context is set after preview starts; state broadcasts need it.
        camera.setContext(context);
        server.setMicroscopeState(40, 80);
        // Polls until the broadcast carries the new objective value, since an earlier broadcast
        // may hold the old state.
        await(() -> state.get() != null && state.get().objectiveLens == 40);
        assertEquals(40, state.get().objectiveLens);
        assertEquals(80, state.get().lightIntensity);

        // Heartbeats are counted on the server side, and their sequence number must be positive.
        await(() -> server.getHeartbeatCount() >= 1);
        assertTrue(server.getLastHeartbeatSeqNo() > 0);
    }
}
