package com.lanreno.panthera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;

import com.lanreno.calibration.storage.ObjectiveKV;
import com.lanreno.common.permission.PermissionActivity;
import com.lanreno.common.toast.BroadcastHelper;
import com.lanreno.digilab.ServiceHost;
import com.lanreno.digilab.service.LanrenoService;
import com.lanreno.panthera.AppContext;
import com.lanreno.panthera.R;
import com.lanreno.panthera.config.RulerStore;
import com.lanreno.panthera.config.StudentWifiStore;
import com.lanreno.panthera.fragment.ClearCacheSettingsFragment;
import com.lanreno.panthera.helper.FeatureFlags;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.teacher.TeacherServer;

/** The start (launcher, identity, login form) and the permission screen. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

  private AppContext app;
  /**
   * Set by the retry loop in setUp, which ends as soon as this is non-null.
   */
  private TeacherServer teacher;
  private ServiceHost host;

  @Before
  public void setUp() throws Exception {
    app = (AppContext) RuntimeEnvironment.getApplication();
    // commit() writes synchronously, so the host is stored before the service or the screen reads
    // it.
    PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putString(BroadcastHelper.KEY_TEACHER_SERVER_HOST, "127.0.0.1").commit();
    // the teacher's ports are fixed: another test run may hold them for a moment
    for (long end = System.currentTimeMillis() + 15000; teacher == null; Thread.sleep(200)) {
      // Each attempt builds a new server, and a server that failed to bind is closed before the
      // 200 ms sleep.
      TeacherServer server = new TeacherServer("127.0.0.1");
      try {
        teacher = server.start(TeacherServer.PORT_LOGIN, TeacherServer.PORT_LINK);
      } catch (java.net.BindException e) {
        server.close();
        if (System.currentTimeMillis() > end) {
          // Once 15 seconds have passed, the latest BindException is rethrown and setUp fails.
          throw e;
        }
      }
    }
    host = new ServiceHost(app);
    // From here LanrenoService is running; the launcher test waits for the login it sends to reach
    // the teacher.
    host.serve(LanrenoService.class);
  }

  @After
  public void tearDown() {
    // Stops in the reverse order of setUp, so the service goes down before its host and the
    // teacher.
    app.stopService();
    host.stop();
    teacher.close();
  }

  /**
   * Asks the package manager which activity is declared for MAIN/LAUNCHER in this package, asserts
   * that it is WelcomeActivity, and returns an explicit intent to it, so the tests start the
   * screen as the launcher would.
   */
  private Intent launcherIntent() {
    Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .setPackage(app.getPackageName());
    List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(intent, 0);
    assertEquals(WelcomeActivity.class.getName(), launchers.get(0).activityInfo.name);
    return intent.setClassName(app, launchers.get(0).activityInfo.name);
  }

  @Test
  public void launcherLogsInWithTheDefaultIdentityAndOpensTheLiveScreen() throws Exception {
    // Both permissions are granted so the screen goes on to log in; without CAMERA it opens the
    // permission screen, as the last test shows.
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcherIntent()).setup().get();
    // From the launcher the login form stays hidden and the default name "Stu01" and number "1"
    // are stored instead.
    assertEquals(View.GONE, welcome.findViewById(R.id.login_layout).getVisibility());
    assertEquals("Stu01", StudentWifiStore.getName());
    assertEquals("1", StudentWifiStore.getStudentNo());

    // Advances the main looper five seconds so the automatic login runs; the teacher must then
    // receive it within 10 seconds.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    TeacherServer.Login login = TeacherServer.await(teacher.logins, 10_000);
    assertEquals("Stu01", login.userName);
    assertEquals("1", login.desktopNum);
    assertEquals(MicroImageActivity.class.getName(),
        shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
    // After handing off to MicroImageActivity, the start screen finishes itself.
    assertTrue(welcome.isFinishing());
  }

  @Test
  public void fromInsideTheAppTheFormWaitsAndAnEmptyFieldIsRequired() {
    shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    StudentWifiStore.setName("Ann");
    StudentWifiStore.setStudentNo("4");
    // openStartupActivity starts the screen through the application; the intent it records is
    // reused, so the activity gets exactly what an in-app start sends.
    FeatureFlags.openStartupActivity(app);
    Intent fromApp = shadowOf(app).getNextStartedActivity();
    WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, fromApp).setup().get();
    // Opened from inside the app, the form is shown and filled with the stored name.
    assertEquals(View.VISIBLE, welcome.findViewById(R.id.login_layout).getVisibility());
    EditText name = welcome.findViewById(R.id.student_name_edt);
    assertEquals("Ann", name.getText().toString());

    // Ten idle seconds without finishing show that this path never logs in on its own.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
    assertFalse(welcome.isFinishing());
    name.setText("");
    welcome.findViewById(R.id.login_btn).performClick();
    // An empty name gets the required_field error and the screen stays open.
    assertEquals(app.getString(R.string.required_field), name.getError().toString());
    assertFalse(welcome.isFinishing());

    name.setText("Bob");
    welcome.findViewById(R.id.login_btn).performClick();
    // A valid name is stored when the button is pressed, and the live screen starts.
    assertEquals("Bob", StudentWifiStore.getName());
    assertEquals(MicroImageActivity.class.getName(),
        shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
  }

  @Test
  public void launchWithClearFilesOnResetsTheObjectivesAndRulerAndWithItOffKeepsThem() {
    // Seeds values that differ from the reset ones: two objectives and a scale bar of 250.
    ObjectiveKV.setObjectiveArray(new String[] {"4X", "60X"});
    RulerStore.setScaleBarLength(250);
    // With the clear-on-launch preference unset, a launch keeps both values.
    Robolectric.buildActivity(WelcomeActivity.class, launcherIntent()).setup();
    assertEquals(List.of("4X", "60X"), ObjectiveKV.getObjectiveList());
    assertEquals(250, RulerStore.getScaleBarLength());

    PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putBoolean(ClearCacheSettingsFragment.KEY_CLEAR_CACHE_WHEN_LAUNCHING_APP, true).commit();
    // With the preference true, the next launch empties the objective list and sets the scale bar
    // back to 100.
    Robolectric.buildActivity(WelcomeActivity.class, launcherIntent()).setup();
    assertTrue(ObjectiveKV.getObjectiveList().isEmpty());
    assertEquals(100, RulerStore.getScaleBarLength());
  }

  @Test
  public void missingCameraPermissionOpensThePermissionScreen() {
    // No permission is granted here, so the first activity the screen starts is the permission
    // screen.
    WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcherIntent()).setup().get();
    Intent next = shadowOf(welcome).getNextStartedActivity();
    assertEquals(PermissionActivity.class.getName(), next.getComponent().getClassName());
  }
}
