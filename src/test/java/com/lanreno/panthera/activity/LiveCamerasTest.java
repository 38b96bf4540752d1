/*
 * Launches MicroImageActivity in an 800x480 dp landscape configuration with a chosen camera device
 * and checks the live screen for each camera type. setUp installs the host codecs, starts the
 * image hub, registers the media provider and stores a teacher host and student details; each test
 * builds a device through the component manager, sets it, and builds the activity, which tearDown
 * pauses, stops and destroys if the field still holds it. waitFor alternates main-looper idling
 * with 50 ms sleeps, so work posted to the main thread runs while a condition is polled; several
 * tests also use it as a timed pause.
 */
package com.lanreno.panthera.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;

import com.android.providers.media.MediaProvider;
import com.lanreno.camera.CameraDevice2;
import com.lanreno.camera.HostYuvImage;
import com.lanreno.camera.VideoFormat;
import com.lanreno.camera.WifiCameraTest;
import com.lanreno.camera.capture.UvcCameraTest;
import com.lanreno.camera.hub.HostImageServer;
import com.lanreno.common.toast.BroadcastHelper;
import com.lanreno.component.ComponentManager;
import com.lanreno.component.sdk.device.CamDevice;
import com.lanreno.media.codec.HostCodecs;
import com.lanreno.panthera.R;
import com.lanreno.panthera.config.StudentWifiStore;
import com.lanreno.panthera.fragment.UvcImageFragment;
import com.lanreno.panthera.helper.StoragePaths;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;


/** The cameras on the live screen: USB with the UVC engine, Touptek, recording. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class LiveCamerasTest {

  private Context app;
  /**
   * Held so tearDown can end the activity; a test that ends it itself sets it to null.
   */
  private ActivityController<MicroImageActivity> screen;

  @Before
  public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    HostCodecs.install();
    HostImageServer.port(); // the USB cameras' hub serves on a free port (else 8080) from the first one on
    Robolectric.setupContentProvider(MediaProvider.class, "media");
    PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putString(BroadcastHelper.KEY_TEACHER_SERVER_HOST, "127.0.0.1").commit();
    StudentWifiStore.setName("Stu01");
    StudentWifiStore.setStudentNo("1");
  }

  @After
  public void tearDown() {
    if (screen != null) {
      screen.pause().stop().destroy();
    }
    // Runs anything still queued on the main looper after the activity is gone, before the next
    // test.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /**
   * The device is built from the given name, address, port and type, then set as current before
   * the activity is built, so the screen picks it up during setup; the tests pass 3 with a Touptek
   * name and 2 for USB.
   */
  private MicroImageActivity launch(String name, String ip, int port, int type) {
    CamDevice device = ComponentManager.getInstance().getCameraDeviceApi().newCameraDevice(name, ip, port, type);
    ComponentManager.getInstance().getCameraDeviceApi().setCameraDevice(device);
    screen = Robolectric.buildActivity(MicroImageActivity.class).setup();
    return screen.get();
  }

  private static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // At most 300 rounds of 50 ms, about 15 seconds; the assert after the loop fails the test if
    // the condition never held.
    for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(50);
    }
    assertTrue(condition.getAsBoolean());
  }

  private static boolean framesShown(MicroImageActivity a) {
    // The loading view being gone is taken as the sign that frames are shown.
    return a.findViewById(R.id.loading).getVisibility() == View.GONE;
  }

  @Test
  public void touptekCameraPreviews() throws Exception {
    MicroImageActivity a = launch("Smart Camera", "0.0.0.0", 0, 3);
    waitFor(() -> framesShown(a));
  }

  /** With no USB camera attached the screen tries it again every 3 s, until the screen is gone. */
  @Test
  public void usbCameraRetriesEndWithTheScreen() throws Exception {
    // Threads already running are noted first, so only loops started by this test count.
    Set<Thread> before = retryLoops();
    UvcImageFragment.blUvc = true; // as at the app's start, before any USB frame
    launch("USB Camera", "0.0.0.0", 0, 2);
    screen.pause().stop().destroy();
    screen = null;
    long end = System.currentTimeMillis() + 3500;
    // 3.5 s covers more than one 3 s retry interval after the screen is destroyed.
    waitFor(() -> System.currentTimeMillis() > end);
    Set<Thread> left = retryLoops();
    left.removeAll(before);
    // The message lists any loop threads still alive.
    assertTrue(left.toString(), left.isEmpty());
  }

  private static Set<Thread> retryLoops() {
    Set<Thread> loops = new HashSet<>();
    Thread.getAllStackTraces().forEach((thread, stack) -> {
      // A thread counts if any frame of its stack belongs to a nested or anonymous class of
      // MicroImageActivity, whose names carry the '$' suffix.
      if (Arrays.stream(stack).anyMatch(f -> f.getClassName().startsWith(MicroImageActivity.class.getName() + "$"))) {
        loops.add(thread);
      }
    });
    return loops;
  }

  @Test
  public void uvcEngineShowsTheAttachedVideoDevice() throws Exception {
    // The UVC device is made available before launch, so the screen finds it on start.
    UvcCameraTest.plugIn(app);
    MicroImageActivity a = launch("USB Camera", "0.0.0.0", 0, 2);
    waitFor(() -> framesShown(a));
  }

  @Test
  @Config(shadows = HostYuvImage.class)
  public void uvcFramesReachTheHubAgainWhenTheAppComesBack() throws Exception {
    UvcCameraTest.plugIn(app);
    MicroImageActivity a = launch("USB Camera", "0.0.0.0", 0, 2);
    waitFor(() -> framesShown(a));
    long settled = System.currentTimeMillis() + 3500; // the screen's USB camera loop ends
    waitFor(() -> System.currentTimeMillis() > settled);
    screen.pause().stop(); // sent to the background, and back
    // Restart and resume bring the screen back from the background.
    screen.restart().resume();
    List<byte[]> frames = new CopyOnWriteArrayList<>();
    // The hub is reached on the same port that setUp started it on.
    CameraDevice2 hub = WifiCameraTest.find(HostImageServer.port());
    hub.setPreviewCallBack(new CameraDevice2.PreviewCallback() {
      @Override
      public void onFrame(byte[] data, int length, VideoFormat format) {
        frames.add(data);
      }

      @Override
      public void onSizeChanged(int width, int height) {
      }

      @Override
      public void onError() {
      }
    });
    hub.startPreview();
    try {
      long drained = System.currentTimeMillis() + 1000; // frames the hub held from before
      waitFor(() -> System.currentTimeMillis() > drained);
      // Only frames after the drain count, so two of them prove the hub gets frames again after
      // the resume.
      frames.clear();
      waitFor(() -> frames.size() >= 2);
    } finally {
      // Preview on the hub is stopped even when the wait fails.
      hub.stopPreview();
    }
  }

  @Test
  public void videoIsRecordedIntoTheAppFolder() throws Exception {
    UvcCameraTest.plugIn(app);
    MicroImageActivity a = launch("USB Camera", "0.0.0.0", 0, 2);
    waitFor(() -> framesShown(a));
    // The record button is the second child of the button row; the first click starts recording
    // and the second, 1.5 s later, stops it.
    View record = ((ViewGroup) a.findViewById(R.id.cameraBtns)).getChildAt(1);
    record.performClick();
    long end = System.currentTimeMillis() + 1500;
    waitFor(() -> System.currentTimeMillis() > end);
    record.performClick();
    File dir = StoragePaths.getVideoDir(a);
    waitFor(() -> {
      // Exactly one non-empty uvc*.mp4 must appear in the app's video folder; the check repeats
      // until it holds or waitFor gives up.
      File[] videos = dir.listFiles((d, n) -> n.startsWith("uvc") && n.endsWith(".mp4"));
      return videos != null && videos.length == 1 && videos[0].length() > 0;
    });
  }
}
