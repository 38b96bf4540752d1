/*
 * Tests screen capture in Robolectric. It covers ScreenRecordService connecting to a teacher
 * socket and stopping from its notification, and the full flow from the home screen, where the
 * teacher's projection commands switch MacroSwitchStore channels and the recording is sized for
 * the big screen. It also covers the floating screenshot button. Projection is a media-projection
 * binder passed in the result Intent as the user's consent; it records whether it was started and
 * stopped. Recording is detected by polling DisplayManager for a display named "display". until
 * idles the main looper and polls every 20 ms for up to 500 tries, about 10 seconds, so background
 * threads have time to act.
 */
package com.lanreno.panthera.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.display.DisplayManager;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.WindowManager;
import android.widget.GridView;

import com.lanreno.common.toast.BroadcastHelper;
import com.lanreno.component.ComponentManager;
import com.lanreno.component.sdk.digilab.DigiLabApi;
import com.lanreno.digilab.ServiceHost;
import com.lanreno.digilab.protocol.ProtocolCodec;
import com.lanreno.digilab.service.LanrenoService;
import com.lanreno.media.codec.HostCodecs;
import com.lanreno.panthera.AppContext;
import com.lanreno.panthera.R;
import com.lanreno.panthera.activity.MacroImageActivity;
import com.lanreno.panthera.activity.MainActivity;
import com.lanreno.panthera.config.MacroSwitchStore;
import com.lanreno.panthera.fragment.GeneralSettingsFragment;
import com.lanreno.panthera.media.recorder.NotificationCancelBroadcastReceiver;
import com.lanreno.panthera.media.recorder.ScreenRecordService;
import com.lanreno.panthera.media.screenshot.ScreenShotActivity;
import com.lanreno.panthera.media.screenshot.ScreenshotFloatWindow;
import com.lanreno.panthera.media.screenshot.ScreenshotService;
import com.lanreno.panthera.widget.CameraView;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;

import standin.teacher.TeacherServer;

/** The screen recording service towards the teacher, and the screenshot floating button. */
@RunWith(RobolectricTestRunner.class)
public class ScreenCaptureTest {

  /** What the system hands the app once the user allows screen capture. */
  static class Projection extends IMediaProjection.Stub {
    /**
     * volatile so that flags set by the capture code on any thread are seen by the test thread's
     * polling loops.
     */
    volatile boolean started, stopped;
    volatile int displays;
    @Override public void start(IMediaProjectionCallback callback) { started = true; }
    @Override public void stop() { stopped = true; }
    @Override public boolean canProjectAudio() { return false; }
    @Override public boolean canProjectVideo() { return true; }
    @Override public boolean canProjectSecureVideo() { return false; }
    /**
     * Returns the flags unchanged, so a virtual display is created with whatever flags the caller
     * asked for.
     */
    @Override public int applyVirtualDisplayFlags(int flags) { return flags; }
    @Override public void registerCallback(IMediaProjectionCallback callback) { }
    @Override public void unregisterCallback(IMediaProjectionCallback callback) { }
    /**
     * The launch cookie and task id are not kept: the getters always return null and -1, and the
     * setters do nothing.
     */
    @Override public android.app.ActivityOptions.LaunchCookie getLaunchCookie() { return null; }
    @Override public int getTaskId() { return -1; }
    @Override public void setLaunchCookie(android.app.ActivityOptions.LaunchCookie cookie) { }
    @Override public void setTaskId(int id) { }
    @Override public boolean isValid() { return true; }
    /**
     * Counts each virtual display reported as created on this projection.
     */
    @Override public void notifyVirtualDisplayCreated(int displayId) { displays++; }
  }

  /**
   * Builds the consent result data: the projection's binder under EXTRA_MEDIA_PROJECTION, the
   * extra MediaProjectionManager reads to build a MediaProjection.
   */
  private static Intent allowed(Projection projection) {
    Intent data = new Intent();
    data.putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, projection.asBinder());
    return data;
  }

  @Test
  public void recordingConnectsToTheTeacherAndExitStopsIt() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putString(BroadcastHelper.KEY_TEACHER_SERVER_HOST, "127.0.0.1").commit();
    // Called before the service is created, so the codecs are in place when recording starts.
    HostCodecs.install();
    Projection projection = new Projection();
    try (ServerSocket teacher = new ServerSocket(ProtocolCodec.PORT_TEACHING, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
      teacher.setSoTimeout(10_000);
      Intent start = new Intent(app, ScreenRecordService.class)
          .putExtra("code", Activity.RESULT_OK).putExtra("data", allowed(projection));
      ServiceController<ScreenRecordService> service =
          Robolectric.buildService(ScreenRecordService.class, start).create().startCommand(0, 1);
      // An incoming connection shows the service reached the teacher host set above; the socket is
      // closed straight away.
      try (Socket video = teacher.accept()) {
        assertNotNull(video);
      }
      Notification shown = shadowOf(service.get()).getLastForegroundNotification();
      assertEquals(ScreenRecordService.SERVICE_NOTIFICATION_ID, shadowOf(service.get()).getLastForegroundNotificationId());
      // FLAG_ONGOING_EVENT means the user cannot swipe the recording's notification away.
      assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);

      DisplayManager displays = (DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE);
      Display screen = null;
      // Polls up to 250 times at 20 ms, about 5 seconds, for the virtual display named "display"
      // that recording creates.
      for (int i = 0; i < 250 && screen == null; i++) {
        Thread.sleep(20);
        for (Display d : displays.getDisplays()) {
          if ("display".equals(d.getName())) screen = d;
        }
      }
      assertNotNull(screen);
      assertTrue(projection.started);

      // the notification's exit button stops the recording
      app.sendBroadcast(new Intent("com.lanreno.notification.cancel")
          .setClass(app, NotificationCancelBroadcastReceiver.class)
          .putExtra("notificationId", ScreenRecordService.SERVICE_NOTIFICATION_ID));
      // Idles so the receiver has run and its stop request is recorded before
      // getNextStoppedService reads it.
      shadowOf(Looper.getMainLooper()).idle();
      Intent stopped = shadowOf(app).getNextStoppedService();
      assertEquals(ScreenRecordService.class.getName(), stopped.getComponent().getClassName());
      // The test expects destroying the service to stop the projection; the loop waits up to about
      // 5 seconds for that.
      service.destroy();
      for (int i = 0; i < 250 && !projection.stopped; i++) {
        Thread.sleep(20);
      }
      assertTrue(projection.stopped);
    }
  }

  /**
   * From the home screen: on the macro screen the teacher's projection commands switch
   * the channel; back home with the projection switch on, the recording goes to the teacher.
   */
  @Test
  public void teacherProjectionCommandsSwitchTheChannelAndTheScreenGoesToTheTeacher() throws Exception {
    // Both preferences are written before anything starts: the teacher host, and the projection
    // switch that, with the screen channel on, sends the home screen's capture to the teacher.
    AppContext app = (AppContext) RuntimeEnvironment.getApplication();
    PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putString(BroadcastHelper.KEY_TEACHER_SERVER_HOST, "127.0.0.1")
        .putBoolean(GeneralSettingsFragment.KEY_PROJECTION_SCREEN_SWITCH, true).commit();
    HostCodecs.install();
    // Registers camera 0 so the macro screen's CameraView has a camera to open.
    ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    ServiceHost host = new ServiceHost(app);
    host.serve(LanrenoService.class);
    // The DigiLab API comes from ComponentManager after LanrenoService is being served; the login
    // below goes through it to the teacher.
    DigiLabApi api = ComponentManager.getInstance().getDigiLabApi();
    try (TeacherServer teacher = new TeacherServer("127.0.0.1").start(TeacherServer.PORT_LOGIN, TeacherServer.PORT_LINK)) {
      app.startService();
      shadowOf(Looper.getMainLooper()).idle();
      api.login("Stu07", "7");
      TeacherServer.await(teacher.logins, 10_000);
      // Waits until the teacher reports the link connection, so the projection commands sent next
      // have a channel to travel on.
      until(teacher::isLinked);

      ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
      ActivityController<MacroImageActivity> macro = openMacroImage(home);
      Camera camera = ((CameraView) macro.get().findViewById(R.id.camera)).getCamera();
      // Macro projection with a 1024 by 768 screen must turn on both the macro channel and the
      // big-screen flag.
      teacher.projectionMacroOn(1024, 768);
      until(() -> MacroSwitchStore.isMacroChannel() && MacroSwitchStore.isBigScreen());
      // the big screen's 352x288 gives the camera's next size up
      until(() -> camera.getParameters().getPreviewSize().width == 640);
      // projectionOff clears the macro channel, and projectionScreenOn then sets the screen
      // channel while leaving macro off.
      teacher.projectionOff();
      until(() -> !MacroSwitchStore.isMacroChannel());
      teacher.projectionScreenOn();
      until(MacroSwitchStore::isScreenChannel);
      assertFalse(MacroSwitchStore.isMacroChannel());
      // The macro screen is torn down before home resumes and starts the capture request.
      macro.pause().stop().destroy();

      // Opened only now, after login and link are up, to catch the connection that recording
      // makes.
      try (ServerSocket video = new ServerSocket(ProtocolCodec.PORT_TEACHING, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
        video.setSoTimeout(10_000);
        home.resume();
        // Drains every start-for-result that home made and keeps the last one with request code
        // 12580, which is the one answered as the capture consent.
        ShadowActivity.IntentForResult ask, last = null;
        while ((ask = shadowOf(home.get()).getNextStartedActivityForResult()) != null) {
          last = ask.requestCode == 12580 ? ask : last;
        }
        Projection projection = new Projection();
        // If no request had that code, last is still null and this line throws
        // NullPointerException.
        shadowOf(home.get()).receiveResult(last.intent, Activity.RESULT_OK, allowed(projection));
        // Lets ServiceHost create ScreenRecordService and deliver the start requests queued so
        // far.
        host.serve(ScreenRecordService.class);
        host.runStartRequests();
        try (Socket link = video.accept()) {
          assertNotNull(link);
        }
        // the encoder mirrors the screen at the big screen's size; the host's codec makes no frames
        // of a surface (README), so none reach the teacher here
        Display[] screen = new Display[1];
        // A one-slot array holds the display because a lambda cannot assign to a local variable.
        until(() -> (screen[0] = recorded(app)) != null);
        // The recorded display is 1280 by 720, not the 1024 by 768 the teacher reported earlier.
        assertEquals(1280, screen[0].getWidth());
        assertEquals(720, screen[0].getHeight());
      }

      // With home paused and the macro screen open again, projectionOff must now clear the screen
      // channel as well.
      home.pause();
      macro = openMacroImage(home);
      teacher.projectionOff();
      until(() -> !MacroSwitchStore.isScreenChannel());
      macro.pause().stop().destroy();
    } finally {
      // Runs even after a failure, after try-with-resources has closed the teacher: log out, stop
      // the app's service, then stop the host.
      api.logout();
      app.stopService();
      host.stop();
    }
  }

  /** The home grid's "Macro image" item, its camera on the surface the display hands it. */
  private static ActivityController<MacroImageActivity> openMacroImage(ActivityController<MainActivity> home) {
    // Clicks grid position 5, the macro image item, which starts MacroImageActivity; the recorded
    // intent is then used to build that activity.
    GridView grid = home.get().findViewById(R.id.menuGV);
    grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, 5);
    ActivityController<MacroImageActivity> macro = Robolectric.buildActivity(MacroImageActivity.class,
        shadowOf(home.get()).getNextStartedActivity()).setup();
    CameraView camera = macro.get().findViewById(R.id.camera);
    // Calls the surface callback directly with a new SurfaceTexture and the view's current size,
    // so CameraView goes on to use its camera.
    camera.onSurfaceTextureAvailable(new SurfaceTexture(0), camera.getWidth(), camera.getHeight());
    return macro;
  }

  /**
   * Returns the first display named "display", or null while no recording display exists.
   */
  private static Display recorded(Context context) {
    for (Display d : ((DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE)).getDisplays()) {
      if ("display".equals(d.getName())) return d;
    }
    return null;
  }

  /**
   * Throws AssertionError after the last try, so a condition that never holds fails the test
   * instead of hanging it.
   */
  private static void until(BooleanSupplier condition) throws InterruptedException {
    for (int i = 0; i < 500; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) {
        return;
      }
      Thread.sleep(20);
    }
    throw new AssertionError("timed out");
  }

  @Test
  public void floatingButtonTapOpensTheScreenshot() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    // Overlay drawing is allowed so ScreenshotService can add its floating window.
    org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
    ScreenshotService.start(app);
    // start only requests the service; the controller then creates it from that same intent.
    Intent started = shadowOf(app).getNextStartedService();
    assertEquals(ScreenshotService.class.getName(), started.getComponent().getClassName());
    ServiceController<ScreenshotService> service = Robolectric.buildService(ScreenshotService.class, started).create();

    WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
    ScreenshotFloatWindow button = null;
    // Looks for the floating button among the views held by the shadow WindowManager.
    for (android.view.View view : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(windows)).getViews()) {
      if (view instanceof ScreenshotFloatWindow) button = (ScreenshotFloatWindow) view;
    }
    assertNotNull(button);
    long now = android.os.SystemClock.uptimeMillis();
    // A down and an up 50 ms apart at the same point count as a tap: the button hides and
    // ScreenShotActivity starts with FLAG_ACTIVITY_NEW_TASK, which is needed when starting an
    // activity from a non-activity context.
    button.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
    button.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
    assertEquals(android.view.View.GONE, button.getVisibility());
    Intent shot = shadowOf(app).getNextStartedActivity();
    assertEquals(ScreenShotActivity.class.getName(), shot.getComponent().getClassName());
    assertTrue((shot.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

    // the screenshot screen asks for the capture, then mirrors the screen once it is allowed
    org.robolectric.android.controller.ActivityController<ScreenShotActivity> screen =
        Robolectric.buildActivity(ScreenShotActivity.class, shot).setup();
    // The screenshot screen asks for capture consent as soon as it is set up.
    org.robolectric.shadows.ShadowActivity.IntentForResult ask = shadowOf(screen.get()).getNextStartedActivityForResult();
    assertNotNull(ask);
    Projection projection = new Projection();
    shadowOf(screen.get()).receiveResult(ask.intent, Activity.RESULT_OK, allowed(projection));
    // Consent starts the projection, and a virtual display named "screenshot" must then exist.
    assertTrue(projection.started);
    boolean mirrored = false;
    for (Display d : ((DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE)).getDisplays()) {
      mirrored |= "screenshot".equals(d.getName());
    }
    assertTrue(mirrored);
    // Destroying the screenshot screen stops the projection.
    screen.destroy();
    assertTrue(projection.stopped);

    // After two idle seconds the floating button is shown again.
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    assertEquals(android.view.View.VISIBLE, button.getVisibility());
    service.destroy();
    // Destroying the service removes the floating window, so the window manager holds no views.
    assertTrue(((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(windows)).getViews().isEmpty());
  }
}
