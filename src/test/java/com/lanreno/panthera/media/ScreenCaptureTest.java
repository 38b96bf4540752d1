package com.lanreno.panthera.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.projection.IMediaProjection;
import android.media.projection.IMediaProjectionCallback;
import android.media.projection.MediaProjectionManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.WindowManager;

import com.lanreno.common.toast.BroadcastHelper;
import com.lanreno.media.codec.HostCodecs;
import com.lanreno.panthera.media.recorder.NotificationCancelBroadcastReceiver;
import com.lanreno.panthera.media.recorder.ScreenRecordService;
import com.lanreno.panthera.media.screenshot.ScreenShotActivity;
import com.lanreno.panthera.media.screenshot.ScreenshotFloatWindow;
import com.lanreno.panthera.media.screenshot.ScreenshotService;

import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** J30: the screen recording service towards the teacher, and the screenshot floating button. */
@RunWith(RobolectricTestRunner.class)
public class ScreenCaptureTest {

  /** What the system hands the app once the user allows screen capture. */
  static class Projection extends IMediaProjection.Stub {
    volatile boolean started, stopped;
    volatile int displays;
    @Override public void start(IMediaProjectionCallback callback) { started = true; }
    @Override public void stop() { stopped = true; }
    @Override public boolean canProjectAudio() { return false; }
    @Override public boolean canProjectVideo() { return true; }
    @Override public boolean canProjectSecureVideo() { return false; }
    @Override public int applyVirtualDisplayFlags(int flags) { return flags; }
    @Override public void registerCallback(IMediaProjectionCallback callback) { }
    @Override public void unregisterCallback(IMediaProjectionCallback callback) { }
    @Override public android.app.ActivityOptions.LaunchCookie getLaunchCookie() { return null; }
    @Override public int getTaskId() { return -1; }
    @Override public void setLaunchCookie(android.app.ActivityOptions.LaunchCookie cookie) { }
    @Override public void setTaskId(int id) { }
    @Override public boolean isValid() { return true; }
    @Override public void notifyVirtualDisplayCreated(int displayId) { displays++; }
  }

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
    HostCodecs.install();
    Projection projection = new Projection();
    try (ServerSocket teacher = new ServerSocket(21003, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
      teacher.setSoTimeout(10_000);
      Intent start = new Intent(app, ScreenRecordService.class)
          .putExtra("code", Activity.RESULT_OK).putExtra("data", allowed(projection));
      ServiceController<ScreenRecordService> service =
          Robolectric.buildService(ScreenRecordService.class, start).create().startCommand(0, 1);
      try (Socket video = teacher.accept()) {
        assertNotNull(video);
      }
      Notification shown = shadowOf(service.get()).getLastForegroundNotification();
      assertEquals(ScreenRecordService.SERVICE_NOTIFICATION_ID, shadowOf(service.get()).getLastForegroundNotificationId());
      assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);

      DisplayManager displays = (DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE);
      Display screen = null;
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
      shadowOf(Looper.getMainLooper()).idle();
      Intent stopped = shadowOf(app).getNextStoppedService();
      assertEquals(ScreenRecordService.class.getName(), stopped.getComponent().getClassName());
      service.destroy();
      for (int i = 0; i < 250 && !projection.stopped; i++) {
        Thread.sleep(20);
      }
      assertTrue(projection.stopped);
    }
  }

  @Test
  public void floatingButtonTapOpensTheScreenshot() throws Exception {
    Application app = RuntimeEnvironment.getApplication();
    org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true);
    ScreenshotService.start(app);
    Intent started = shadowOf(app).getNextStartedService();
    assertEquals(ScreenshotService.class.getName(), started.getComponent().getClassName());
    ServiceController<ScreenshotService> service = Robolectric.buildService(ScreenshotService.class, started).create();

    WindowManager windows = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
    ScreenshotFloatWindow button = null;
    for (android.view.View view : ((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(windows)).getViews()) {
      if (view instanceof ScreenshotFloatWindow) button = (ScreenshotFloatWindow) view;
    }
    assertNotNull(button);
    long now = android.os.SystemClock.uptimeMillis();
    button.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
    button.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
    assertEquals(android.view.View.GONE, button.getVisibility());
    Intent shot = shadowOf(app).getNextStartedActivity();
    assertEquals(ScreenShotActivity.class.getName(), shot.getComponent().getClassName());
    assertTrue((shot.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

    // the screenshot screen asks for the capture, then mirrors the screen once it is allowed
    org.robolectric.android.controller.ActivityController<ScreenShotActivity> screen =
        Robolectric.buildActivity(ScreenShotActivity.class, shot).setup();
    org.robolectric.shadows.ShadowActivity.IntentForResult ask = shadowOf(screen.get()).getNextStartedActivityForResult();
    assertNotNull(ask);
    Projection projection = new Projection();
    shadowOf(screen.get()).receiveResult(ask.intent, Activity.RESULT_OK, allowed(projection));
    assertTrue(projection.started);
    boolean mirrored = false;
    for (Display d : ((DisplayManager) app.getSystemService(Context.DISPLAY_SERVICE)).getDisplays()) {
      mirrored |= "screenshot".equals(d.getName());
    }
    assertTrue(mirrored);
    screen.destroy();
    assertTrue(projection.stopped);

    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    assertEquals(android.view.View.VISIBLE, button.getVisibility());
    service.destroy();
    assertTrue(((org.robolectric.shadows.ShadowWindowManagerImpl) org.robolectric.shadow.api.Shadow.extract(windows)).getViews().isEmpty());
  }
}
