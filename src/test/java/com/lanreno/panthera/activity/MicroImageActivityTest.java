package com.lanreno.panthera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.android.providers.media.MediaProvider;
import com.lanreno.common.toast.BroadcastHelper;
import com.lanreno.calibration.db.CalibrationDao;
import com.lanreno.camera.database.CalibrationDbHelper;
import com.lanreno.component.ComponentManager;
import com.lanreno.component.sdk.device.CamDevice;
import com.lanreno.digilab.intent.DigilabBroadcaster;
import com.lanreno.gallery3d.app.Gallery;
import com.lanreno.media.codec.HostCodecs;
import com.lanreno.media.store.ImageStore;
import com.lanreno.panthera.R;
import com.lanreno.panthera.config.StudentWifiStore;
import com.lanreno.panthera.fragment.ImageFragment;
import com.lanreno.panthera.fragment.ToupTekImageFragment;
import com.lanreno.panthera.fragment.UvcImageFragment;
import com.lanreno.panthera.fragment.WifiImageFragment;
import com.lanreno.panthera.helper.StoragePaths;
import com.lanreno.panthera.widget.CrossLineView;
import com.lanreno.panthera.widget.Spinner;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;

import standin.camera.WifiCameraServer;

/** The live image screen in landscape, where the overlays are drawn. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class MicroImageActivityTest {

  /**
   * Application context, used for preferences, string resources and broadcasts.
   */
  private Context app;

  @Before
  public void setUp() {
    app = RuntimeEnvironment.getApplication();
    HostCodecs.install();
    // Registers the "media" authority so the ImageStore queries and getType() calls in these tests
    // reach a working provider.
    Robolectric.setupContentProvider(MediaProvider.class, "media");
    // as WelcomeActivity sets it
    CalibrationDbHelper.dbPath = StoragePaths.getDocDir(app).getAbsolutePath() + "/database/calibration.db";
    // The parent folders are created first, because SQLite does not create missing directories
    // when it opens the database file.
    new File(CalibrationDbHelper.dbPath).getParentFile().mkdirs();
    // commit() rather than apply(), so the host is already stored when the activity reads it
    // during setup().
    PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putString(BroadcastHelper.KEY_TEACHER_SERVER_HOST, "127.0.0.1").commit();
    StudentWifiStore.setName("Stu01");
    StudentWifiStore.setStudentNo("1");
  }

  /**
   * Controllers of every screen launched in the current test, in launch order; closeScreens()
   * tears them all down.
   */
  private final List<ActivityController<?>> screens = new ArrayList<>();

  /**
   * Runs the full create, start, resume and visible lifecycle through setup() and records the
   * controller, so no launched screen is left running into the next test.
   */
  private <T extends Activity> T launch(Class<T> type, Intent intent) {
    ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
    screens.add(controller);
    return controller.get();
  }

  @After
  public void closeScreens() {
    for (ActivityController<?> controller : screens) {
      // Each screen goes through the lifecycle in order, so the camera streams and receivers are
      // released by the activity's own teardown.
      controller.pause().stop().destroy();
    }
    // Idles the main looper so work posted during destroy runs before the next test starts.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private void useCamera(String name, String ip, int port, int type) {
    CamDevice device = ComponentManager.getInstance().getCameraDeviceApi().newCameraDevice(name, ip, port, type);
    ComponentManager.getInstance().getCameraDeviceApi().setCameraDevice(device);
  }

  /** The camera's heartbeat port is fixed (8088): another test run may hold it for a moment. */
  private static WifiCameraServer camera() throws Exception {
    // Retries the bind every 200 ms for up to 15 s; only a BindException is retried, and it is
    // rethrown once the deadline has passed.
    for (long end = System.currentTimeMillis() + 15000; ; Thread.sleep(200)) {
      try {
        return new WifiCameraServer(0, 8088, null);
      } catch (java.net.BindException e) {
        if (System.currentTimeMillis() > end) {
          throw e;
        }
      }
    }
  }

  private static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // Polls at most 300 times, 50 ms apart (about 15 s), idling the main looper each time so
    // posted UI updates and callbacks can run.
    for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(50);
    }
    // Checked once more after the loop, so a timeout fails here instead of passing silently.
    assertTrue(condition.getAsBoolean());
  }

  private static Menu menu(MicroImageActivity a) {
    // Idling first lets the toolbar menu finish inflating and setting item visibility before it is
    // read.
    shadowOf(Looper.getMainLooper()).idle();
    return ((Toolbar) a.findViewById(R.id.base_toolbar)).getMenu();
  }

  private static Fragment content(MicroImageActivity a) {
    // The fragment the screen placed in its content container; its class shows which camera path
    // was chosen.
    return a.getSupportFragmentManager().findFragmentById(R.id.base_content);
  }

  @Test
  public void liveScreenPicksTheFragmentByDeviceTypeWithItsBarsAndTeacherState() {
    // Device type 3 selects the ToupTek fragment, which hides the measure item but still has the
    // thumbnail and the objective spinner.
    useCamera("Smart Camera", "0.0.0.0", 0, 3);
    MicroImageActivity touptek = launch(MicroImageActivity.class, null);
    assertTrue(content(touptek) instanceof ToupTekImageFragment);
    assertFalse(menu(touptek).findItem(R.id.menu_measure).isVisible());
    assertNotNull(touptek.findViewById(R.id.thumbnail));
    assertNotNull(touptek.findViewById(R.id.spinner_x));

    // The state broadcast is handled on the main looper, so the idle that follows is needed before
    // the bottom bar's text is read.
    DigilabBroadcaster.sendConnectivityState(app, 103, "connected");
    shadowOf(Looper.getMainLooper()).idle();
    // The second child of the bottom bar is the label that shows the teacher connection state.
    TextView state = (TextView) ((ViewGroup) touptek.findViewById(R.id.base_bottom_bar)).getChildAt(1);
    assertEquals(app.getString(R.string.connected_to_teacher), state.getText().toString());

    // Port 1 has no camera, but the measure item is visible for type 1 whether or not the stream
    // connects.
    useCamera("Wi-Fi Camera", "127.0.0.1", 1, 1);
    MicroImageActivity wifi = launch(MicroImageActivity.class, null);
    assertTrue(content(wifi) instanceof WifiImageFragment);
    assertTrue(menu(wifi).findItem(R.id.menu_measure).isVisible());

    useCamera("USB Camera", "0.0.0.0", 0, 2);
    MicroImageActivity usb = launch(MicroImageActivity.class, null);
    assertTrue(content(usb) instanceof UvcImageFragment);
  }

  @Test
  public void wifiCameraStreamsAndAPhotoThenARecordingShowInTheThumbnailAndOpenFromIt() throws Exception {
    try (WifiCameraServer camera = camera()) {
      useCamera("Wi-Fi Camera", "127.0.0.1", camera.getPort(), 1);
      MicroImageActivity a = launch(MicroImageActivity.class, null);
      View loading = a.findViewById(R.id.loading);
      // The loading view is hidden only once the stream is up, so buttons are not pressed before
      // the camera answers.
      waitFor(() -> loading.getVisibility() == View.GONE);

      ((ViewGroup) a.findViewById(R.id.cameraBtns)).getChildAt(0).performClick();
      File dir = StoragePaths.getVideoDir(a);
      waitFor(() -> ImageStore.getLatestMedia(a, dir.getAbsolutePath()) != null);
      String name = ImageStore.getLatestMedia(a, dir.getAbsolutePath()).displayName;
      String objective = ComponentManager.getInstance().getCalibrateApi().getCalibration(a).getObject();
      // The photo is named after the current objective, for example "40X_....jpg" with the default
      // calibration.
      assertTrue(name, name.startsWith(objective + "_") && name.endsWith(".jpg"));
      // The photo's scale is stored under its file name without the extension; a positive first
      // value shows the calibration was saved with it.
      float[] scale = new com.lanreno.camera.database.CalibrationDao(
          new CalibrationDbHelper(a).getReadableDatabase()).queryCalibration(name.replace(".jpg", ""));
      assertTrue(scale[0] > 0);
      ImageView thumbnail = a.findViewById(R.id.thumbnail);
      // Glide's thumbnail query answered, the photo loaded
      waitFor(() -> thumbnail.getDrawable() != null && thumbnail.getDrawable().getIntrinsicWidth() > 0);
      Bitmap photo = BitmapFactory.decodeFile(new File(dir, name).getPath());
      Drawable shown = thumbnail.getDrawable();
      // Glide may scale the thumbnail, so only the aspect ratio is compared, within 0.02.
      assertEquals((float) photo.getWidth() / photo.getHeight(),
          (float) shown.getIntrinsicWidth() / shown.getIntrinsicHeight(), 0.02f);

      a.findViewById(R.id.thumbnail).performClick();
      Intent view = shadowOf(a).getNextStartedActivity();
      assertEquals(Gallery.class.getName(), view.getComponent().getClassName());
      assertEquals(Intent.ACTION_VIEW, view.getAction());
      assertEquals(ImageStore.getLatestMedia(a, dir.getAbsolutePath()).uri, view.getData());

      // a recording is scanned into the store and the thumbnail then opens the video
      View record = ((ViewGroup) a.findViewById(R.id.cameraBtns)).getChildAt(1);
      record.performClick();
      long end = System.currentTimeMillis() + 1500;
      waitFor(() -> System.currentTimeMillis() > end);
      record.performClick();
      // The latest item changes from the photo only after the video has been scanned into the
      // store.
      waitFor(() -> ImageStore.getLatestMedia(a, dir.getAbsolutePath()).displayName.startsWith("VID"));
      a.findViewById(R.id.thumbnail).performClick();
      Intent video = shadowOf(a).getNextStartedActivity();
      assertEquals(Gallery.class.getName(), video.getComponent().getClassName());
      assertEquals(Intent.ACTION_VIEW, video.getAction());
      // The content resolver reports the video type, which shows the Gallery intent points at the
      // stored video and not at the photo.
      assertEquals("video/mp4", a.getContentResolver().getType(video.getData()));
    }
  }

  /** Leaving before the preview's restart, 800 ms after the camera is found, leaves no stream running. */
  @Test
  public void leavingRightAfterTheCameraIsFoundLeavesNoStreamRunning() throws Exception {
    try (WifiCameraServer camera = camera()) {
      // Snapshot of the "WifiCamera" threads already alive, for example ones still ending from an
      // earlier test.
      List<Thread> before = streams();
      useCamera("Wi-Fi Camera", "127.0.0.1", camera.getPort(), 1);
      launch(MicroImageActivity.class, null);
      // Waits until the screen has started at least one new stream thread.
      waitFor(() -> streams().size() > before.size());
      closeScreens();
      // Cleared so the @After teardown does not destroy the same controllers a second time.
      screens.clear();
      // The 1.5 s wait reaches past the 800 ms restart, so a stream started late by that restart
      // would show up in the next check.
      long end = System.currentTimeMillis() + 1500;
      waitFor(() -> System.currentTimeMillis() > end);
      // Passes only when every "WifiCamera" thread still alive was already there before the
      // launch.
      waitFor(() -> before.containsAll(streams()));
    }
  }

  private static List<Thread> streams() {
    List<Thread> streams = new ArrayList<>();
    for (Thread thread : Thread.getAllStackTraces().keySet()) {
      // Stream threads are found by name alone; any thread named "WifiCamera" counts.
      if (thread.getName().equals("WifiCamera")) {
        streams.add(thread);
      }
    }
    return streams;
  }

  @Test
  public void wifiCameraAtAClosedPortEndsItsSearchWithTheConnectTip() throws Exception {
    int port;
    // Binding to port 0 gets a free port, and closing the socket leaves that port with no
    // listener, so every connection to it is refused.
    try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
      port = closed.getLocalPort();
    }
    useCamera("Wi-Fi Camera", "127.0.0.1", port, 1);
    MicroImageActivity a = launch(MicroImageActivity.class, null);
    TextView tip = a.findViewById(R.id.loading);
    waitFor(() -> tip.getText().toString().equals(app.getString(R.string.unable_connect_camera)));
    // Gives any late probe time to log before the probes are counted.
    Thread.sleep(500);
    // the search gives up at the 11th failed probe
    assertEquals(11, ShadowLog.getLogsForTag("HttpClient").stream()
        .filter(log -> log.msg.startsWith("http://127.0.0.1:" + port + "/")).count());
  }

  @Test
  public void objectivePickRescalesTheCurrentCalibration() {
    useCamera("Smart Camera", "0.0.0.0", 0, 3);
    MicroImageActivity a = launch(MicroImageActivity.class, null);
    shadowOf(Looper.getMainLooper()).idle();
    Spinner objectives = a.findViewById(R.id.spinner_x);
    // 10X at a quarter of the magnification: 0.15385 × 4 = 0.6154 per pixel, the value checked
    // below.
    objectives.setSelection(1); // "10X"; the default calibration is 40X at 0.15385 per pixel
    shadowOf(Looper.getMainLooper()).idle();

    CalibrationDao dao = new CalibrationDao(a);
    // The pick is read back from the calibration database, not from the spinner.
    assertEquals("10X", dao.getOrCreateCurrent().getObject());
    assertEquals(0.6154f, Float.parseFloat(dao.getOrCreateCurrent().getPixX()), 0.0001f);
    dao.close();
  }

  @Test
  public void measureMenuOpensTheMeasureScreenOverTheWifiImage() {
    useCamera("Wi-Fi Camera", "127.0.0.1", 1, 1);
    MicroImageActivity a = launch(MicroImageActivity.class, null);
    // A RoboMenuItem stands in for the toolbar item, since only its id is read to pick the action.
    a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_measure));
    Intent next = shadowOf(a).getNextStartedActivity();
    assertEquals(LanrenoDynamicMeasureActivity.class.getName(), next.getComponent().getClassName());

    // The recorded intent is launched for real, so the measure screen gets the same extras the
    // live screen sent.
    LanrenoDynamicMeasureActivity m = launch(LanrenoDynamicMeasureActivity.class, next);
    shadowOf(Looper.getMainLooper()).idle();
    ImageFragment f = (ImageFragment) m.getSupportFragmentManager().findFragmentById(R.id.base_content);
    assertTrue(f instanceof WifiImageFragment);
    // The camera bar is hidden on the measure screen.
    assertEquals(View.GONE, m.findViewById(R.id.cameraBtns).getVisibility());
    View texture = m.findViewById(R.id.textureView);
    View layer = m.findViewById(R.id.measure_view);
    // The measure layer takes the texture view's measured size, so marks drawn on it line up with
    // the picture.
    assertEquals(texture.getMeasuredWidth(), layer.getLayoutParams().width);
    assertEquals(texture.getMeasuredHeight(), layer.getLayoutParams().height);
  }

  @Test
  public void physicalSwitchReadsTheSpectrometerValuesFromTheCamerasConfAndShowsTheLock() throws Exception {
    HttpServer conf = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    conf.createContext("/conf.txt", exchange -> {
      // Key=value lines, one per line, that the screen reads from the camera's conf.txt when the
      // physical switch preference is on.
      byte[] body = "SpectrometerDiameter=12.5\nSpectrometerCenterX=300\nSpectrometerCenterY=200\nSpectrometerCaliWidth=1.5\n"
          .getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, body.length);
      exchange.getResponseBody().write(body);
      exchange.close();
    });
    conf.start();
    try {
      // The physical switch preference must be stored before launch, because the screen reads it
      // while it starts.
      PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("key_physical_switch", true).commit();
      useCamera("Wi-Fi Camera", "127.0.0.1", conf.getAddress().getPort(), 1);
      MicroImageActivity a = launch(MicroImageActivity.class, null);
      // The calibration width is the last key in the body; the diameter and centre are checked
      // once it has been read.
      waitFor(() -> CrossLineView.SpectrometerCaliWidth == 1.5f);
      assertEquals(12.5f, CrossLineView.SpectrometerDiameter, 0f);
      assertEquals(300f, CrossLineView.SpectrometerCenterX, 0f);

      // The lock item is shown only with the physical switch on; selecting it sets the static lock
      // flag and changes its title to unlock.
      MenuItem lock = menu(a).findItem(R.id.menu_lock);
      assertTrue(lock.isVisible());
      a.onOptionsItemSelected(lock);
      assertTrue(ImageFragment.isLock);
      assertEquals(app.getString(R.string.unlock), lock.getTitle().toString());
    } finally {
      // The lock flag is static, so it is cleared here or it would carry into the next test; the
      // conf server is stopped on every path.
      ImageFragment.isLock = false;
      conf.stop(0);
    }
  }
}
