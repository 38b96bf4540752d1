/*
 * Launches MainActivity from its manifest declaration and checks what it starts: grid items open
 * their screens through started intents, and the report button opens ReportDialog. Connectivity
 * and call broadcasts, sent to this package and run by idling the main looper, change the status
 * icon and show ExperimentActivity's static dialog. Saved preferences, set before launch, turn on
 * the projection request and the Wi-Fi entry of the settings popup. Each test builds its own
 * activity; the only state shared between tests is the application's preferences and that static
 * dialog.
 */
package com.lanreno.panthera.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

import com.lanreno.common.toast.BroadcastHelper;
import com.lanreno.experiment.ExperimentActivity;
import com.lanreno.panthera.R;
import com.lanreno.panthera.fragment.CameraFragment;
import com.lanreno.panthera.fragment.GeneralSettingsFragment;
import com.lanreno.panthera.media.recorder.ScreenRecordService;
import com.lanreno.panthera.widget.CameraView;
import com.lanreno.panthera.widget.ReportDialog;
import com.lanreno.teaching.TeachingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/**
 * The grid home screen as the manifest declares it, with the teacher state, and its macro image
 * screen (the live camera); a teacher call shows the call dialog;
 * the projection switch starts the screen recording; the settings popup leads to the more
 * settings screen and the Wi-Fi setting.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  private static String opened(MainActivity activity, GridView grid, int position) {
    // Clicks the adapter's view at the given position, using the position as the id too, then
    // takes the next started intent. Returns that intent's class name, or null when the click
    // started nothing.
    grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    Intent next = shadowOf(activity).getNextStartedActivity();
    return next == null ? null : next.getComponent().getClassName();
  }

  @Test
  public void gridOpensItsScreensAndReportDialog() {
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Drops anything setup already started, so opened sees only what each click starts.
    shadowOf(activity).clearNextStartedActivities();
    GridView grid = activity.findViewById(R.id.menuGV);
    assertEquals(TeachingActivity.class.getName(), opened(activity, grid, 1));
    assertEquals(MicroImageActivity.class.getName(), opened(activity, grid, 3));
    assertEquals(MacroImageActivity.class.getName(), opened(activity, grid, 5));
    // no experiment or chat component in this build: those items open nothing
    assertNull(opened(activity, grid, 2));
    assertNull(opened(activity, grid, 4));
    assertNull(opened(activity, grid, 0));

    activity.findViewById(R.id.device_report).performClick();
    // ShadowDialog records the last dialog shown, so the report button must have shown a
    // ReportDialog.
    assertTrue(ShadowDialog.getLatestDialog() instanceof ReportDialog);
  }

  @Test
  public void macroItemShowsTheLiveCamera() {
    // The teacher host is saved before launch, so the macro screen built below reads it on create.
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putString(BroadcastHelper.KEY_TEACHER_SERVER_HOST, "127.0.0.1").commit();
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    shadowOf(activity).clearNextStartedActivities();
    GridView grid = activity.findViewById(R.id.menuGV);
    grid.performItemClick(grid.getAdapter().getView(5, null, grid), 5, 5);
    Intent macro = shadowOf(activity).getNextStartedActivity();
    // The intent the grid started is handed to a new controller, so the macro screen gets the same
    // extras a real launch would.
    MacroImageActivity screen = Robolectric.buildActivity(MacroImageActivity.class, macro).setup().get();
    Fragment content = screen.getSupportFragmentManager().findFragmentById(R.id.base_content);
    assertTrue(content instanceof CameraFragment);
    CameraView camera = content.requireView().findViewById(R.id.camera);
    assertTrue(camera.isShown());
    assertTrue(content.requireView().findViewById(R.id.cameraBtns).isShown());
    // the device camera opens on the preview's surface, which Robolectric draws none of: it is
    // handed over here as the display does, and the camera previews at the fragment's size
    assertSame(camera, camera.getSurfaceTextureListener());
    // Registers camera 0 with the shadow, so the view has a device camera to open when the surface
    // arrives.
    ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
    camera.onSurfaceTextureAvailable(new SurfaceTexture(0), camera.getWidth(), camera.getHeight());
    assertTrue(shadowOf(camera.getCamera()).isPreviewing());
    assertEquals(320, camera.getCamera().getParameters().getPreviewSize().width);
  }

  private static int statusIcon(MainActivity activity, Application app, int state) {
    // Sends a connectivity broadcast scoped to this package, with flag 1 and the given state id,
    // then idles so the receiver runs. Returns the resource the status button's drawable was
    // created from, so it can be compared with a mipmap id.
    app.sendBroadcast(new Intent("com.lanreno.sdk.digilab").setPackage(app.getPackageName())
        .putExtra("connectivity_Flags", 1).putExtra("connectivity_state_id", state));
    shadowOf(Looper.getMainLooper()).idle();
    ImageButton status = activity.findViewById(R.id.status);
    return shadowOf(status.getDrawable()).getCreatedFromResId();
  }

  @Test
  public void teacherStateAndCallAreShown() {
    Application app = RuntimeEnvironment.getApplication();
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // State 103 shows the login icon and state 105 the logout icon.
    assertEquals(R.mipmap.ic_login, statusIcon(activity, app, 103));
    assertEquals(R.mipmap.ic_logout, statusIcon(activity, app, 105));

    // A call uses a separate action with flag 3, and the receiver shows the dialog held statically
    // by ExperimentActivity.
    app.sendBroadcast(new Intent("com.lanreno.sdk.teacher.call").setPackage(app.getPackageName())
        .putExtra("connectivity_Flags", 3).putExtra("connectivity_state_id", 0));
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(ExperimentActivity.dialog.isShowing());
  }

  @Test
  public void callAfterARelaunchShowsOnTheNewScreen() {
    Application app = RuntimeEnvironment.getApplication();
    // A first screen is fully destroyed before a second is launched, so a receiver or dialog owner
    // left behind by the first would show up here.
    Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    app.sendBroadcast(new Intent("com.lanreno.sdk.teacher.call").setPackage(app.getPackageName())
        .putExtra("connectivity_Flags", 3).putExtra("connectivity_state_id", 0));
    shadowOf(Looper.getMainLooper()).idle();
    // The dialog's context wraps an activity; unwrapping it must give the live screen, not the
    // destroyed one.
    assertSame(activity, ((ContextWrapper) ExperimentActivity.dialog.getContext()).getBaseContext());
  }

  @Test
  public void projectionSwitchAsksForTheScreenAndStartsRecording() {
    Application app = RuntimeEnvironment.getApplication();
    PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putBoolean(GeneralSettingsFragment.KEY_PROJECTION_SCREEN_SWITCH, true).commit();
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    ShadowActivity.IntentForResult ask = shadowOf(activity).getNextStartedActivityForResult();
    // setup may start several activities for a result, so this skips ahead to request code 12580,
    // the same code checked on ScreenRecordActivity below. If no such request exists, ask ends
    // null and the next line throws.
    while (ask != null && ask.requestCode != 12580) {
      ask = shadowOf(activity).getNextStartedActivityForResult();
    }
    // Granting the request is what starts the service, and the service intent carries the result
    // code in its code extra.
    shadowOf(activity).receiveResult(ask.intent, Activity.RESULT_OK, new Intent());
    Intent started = shadowOf(app).getNextStartedService();
    assertEquals(ScreenRecordService.class.getName(), started.getComponent().getClassName());
    assertEquals(Activity.RESULT_OK, started.getIntExtra("code", 0));

    // ScreenRecordActivity does the same on its own and closes
    ScreenRecordActivity screen = Robolectric.buildActivity(ScreenRecordActivity.class).setup().get();
    ShadowActivity.IntentForResult again = shadowOf(screen).getNextStartedActivityForResult();
    assertEquals(12580, again.requestCode);
    // A canceled request leaves the activity finishing, so it closes without starting anything.
    shadowOf(screen).receiveResult(again.intent, Activity.RESULT_CANCELED, null);
    assertTrue(screen.isFinishing());
  }

  @Test
  public void settingsOpenMoreSettingsAndTheWifiSetting() {
    Application app = RuntimeEnvironment.getApplication();
    PreferenceManager.getDefaultSharedPreferences(app).edit()
        .putBoolean(GeneralSettingsFragment.KEY_WIFI_SWITCH, true).commit();
    MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    // Clears whatever launch started, so the next started activity read from the application is
    // the one the popup opened.
    shadowOf(activity).clearNextStartedActivities();
    activity.findViewById(R.id.settings).performClick();
    // The latest popup recorded on the application shadow is the one the settings button just
    // opened.
    PopupWindow popup = shadowOf(app).getLatestPopupWindow();
    assertTrue(popup.isShowing());
    popup.getContentView().findViewById(R.id.more).performClick();
    // Picking more dismisses the popup and starts MoreSettingsActivity.
    assertFalse(popup.isShowing());
    assertEquals(MoreSettingsActivity.class.getName(),
        shadowOf(app).getNextStartedActivity().getComponent().getClassName());

    // The popup is opened again because the first pick closed it. With the Wi-Fi switch saved as
    // on before launch, the wifiset entry shows a WifiSettingDialog.
    activity.findViewById(R.id.settings).performClick();
    shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.wifiset).performClick();
    assertTrue(ShadowDialog.getLatestDialog() instanceof WifiSettingDialog);
    assertTrue(ShadowDialog.getLatestDialog().isShowing());
  }
}
