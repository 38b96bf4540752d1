/*
 * Boots the whole app under Robolectric and walks through its screens. It installs the host codecs
 * and the media provider, grants permissions, points the teacher host preference and the current
 * camera device at local servers, and starts the app's services. It then resolves the launcher
 * activity and builds it, lets timers and threads run for about five seconds, and saves a
 * screenshot. After that it follows whichever activity the screen started next, up to five
 * screens. The services and servers are shut down in a finally block, whatever happens.
 */
package com.lanreno.panthera;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import android.Manifest;
import android.preference.PreferenceManager;

import com.android.providers.media.MediaProvider;
import com.lanreno.common.toast.BroadcastHelper;
import com.lanreno.component.ComponentManager;
import com.lanreno.component.sdk.device.CamDevice;
import com.lanreno.digilab.ServiceHost;
import com.lanreno.digilab.service.ChatService;
import com.lanreno.digilab.service.LanrenoService;
import com.lanreno.media.codec.HostCodecs;

import standin.camera.WifiCameraServer;
import standin.teacher.TeacherServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program under Robolectric, its host here, as a device would: the manifest's application,
 * then the launcher activity through the launcher intent, following each activity that the program
 * starts. Prints the activity showing and saves a PNG of each screen under target/.
 * Its hosts run here on 127.0.0.1: the stand-in teacher server (the teacher host setting points at
 * it) and the stand-in Wi-Fi camera (the camera devices list's current entry points at it).
 * Run it with the README's start command (it is not one of the tests).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// a landscape tablet, as the live image screen is laid out for
@Config(qualifiers = "w960dp-h600dp-land")
public class StartProgram {

  /**
   * A limit on the number of screens followed, so the walk ends even if each screen starts
   * another.
   */
  private static final int MAX_SCREENS = 5;

  @Test
  public void start() throws Exception {
    android.app.Application app = RuntimeEnvironment.getApplication();
    System.out.println("Application: " + app.getClass().getName());
    // The host's H.264 codecs and media provider, which Robolectric lacks
    HostCodecs.install();
    Robolectric.setupContentProvider(MediaProvider.class, "media");
    // Granted up front so screens that check these permissions go ahead without asking.
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA,
        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
    // commit rather than apply, so the value is stored before any activity reads it.
    PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putString(BroadcastHelper.KEY_TEACHER_SERVER_HOST, "127.0.0.1").commit();
    TeacherServer teacher = new TeacherServer("127.0.0.1").start();
    WifiCameraServer camera = new WifiCameraServer(0, 8088, null);
    System.out.println("Teacher server and Wi-Fi camera on 127.0.0.1 (camera port " + camera.getPort() + ")");
    CamDevice device = ComponentManager.getInstance().getCameraDeviceApi()
        .newCameraDevice("Wi-Fi Camera", "127.0.0.1", camera.getPort(), 1);
    // Made the current camera device, so the screens connect to the local camera server.
    ComponentManager.getInstance().getCameraDeviceApi().setCameraDevice(device);
    ServiceHost services = new ServiceHost(app);
    // Start requests made by screens are handled each time run calls runStartRequests.
    services.serve(LanrenoService.class);
    services.serve(ChatService.class);
    try {
      run(app, services);
    } finally {
      services.stop();
      camera.close();
      teacher.close();
    }
  }

  private void run(android.app.Application app, ServiceHost services) throws Exception {
    Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(app.getPackageName());
    List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(intent, 0);
    // With no launcher entry in the manifest there is no first screen, so the method returns
    // without an error.
    if (launchers.isEmpty()) {
      System.out.println("No launcher activity is declared yet.");
      return;
    }
    // An explicit component lets the loop load each activity class by its name.
    intent.setComponent(new ComponentName(app, launchers.get(0).activityInfo.name));
    for (int screen = 1; intent != null && screen <= MAX_SCREENS; screen++) {
      Class<? extends Activity> type =
          Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
      Activity activity = Robolectric.buildActivity(type, intent).setup().get();
      // the screen's timers run on the main looper, the cameras and the lab link on their threads
      for (int i = 0; i < 50; i++) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        services.runStartRequests();
        Thread.sleep(100);
      }
      System.out.println("Showing: " + activity.getClass().getName());
      savePng(activity, new File("target/screen-" + screen + "-" + type.getSimpleName() + ".png"));
      // The activity this screen started, or null, becomes the next screen.
      intent = shadowOf(activity).getNextStartedActivity();
      // An intent without a component cannot be loaded by class name, so the walk stops there.
      if (intent != null && intent.getComponent() == null) {
        intent = null;
      }
    }
  }

  private static void savePng(Activity activity, File file) throws Exception {
    View root = activity.getWindow().getDecorView();
    // A decor view that was never laid out has a width or height of 0; clamping to 1 keeps
    // createBitmap from rejecting the size.
    int width = Math.max(root.getWidth(), 1);
    int height = Math.max(root.getHeight(), 1);
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    // try-with-resources closes the file even if compress throws.
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Saved " + file.getPath());
  }
}
