package com.lanreno.panthera.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.jiangdg.usbcamera.UVCCameraHelper;
import com.lanreno.camera.capture.UvcCameraTest;
import com.lanreno.camera.touptek.TpLib;
import com.lanreno.common.toast.BroadcastHelper;
import com.lanreno.component.ComponentManager;
import com.lanreno.media.codec.HostCodecs;
import com.lanreno.panthera.R;
import com.lanreno.panthera.activity.MicroImageActivity;
import com.lanreno.panthera.config.HubStore;
import com.lanreno.panthera.config.StudentWifiStore;
import com.lanreno.panthera.config.UsbPictureStore;
import com.lanreno.panthera.database.ProfileStore;
import com.warkiz.widget.IndicatorSeekBar;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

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
import org.robolectric.shadows.ShadowDialog;

import standin.camera.WifiCameraServer;

/** The image setting dialogs, opened from the live screen's overlay buttons, set each type of camera. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h480dp-land")
public class CameraSettingsDialogsTest {
  private WifiCameraServer server;
  private ActivityController<MicroImageActivity> screen;
  private MicroImageActivity a;

  @Before
  public void setUp() {
    HostCodecs.install();
    Robolectric.setupContentProvider(MediaProvider.class, "media");
    PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
        .putString(BroadcastHelper.KEY_TEACHER_SERVER_HOST, "127.0.0.1").commit();
    // The student number is stored before any launch, since the screen reads it while it starts.
    StudentWifiStore.setStudentNo("1");
  }

  @After
  public void tearDown() {
    // Assumes launch() has set screen; the activity is destroyed before the server closes, so the
    // screen stops streaming from it first.
    screen.pause().stop().destroy();
    idle();
    if (server != null) {
      server.close();
    }
  }

  /** The live screen on a camera device of this type, once it shows the camera's picture. */
  private void launch(int port, int type) throws InterruptedException {
    // Port 0 is given for the USB and ToupTek types, which have no server.
    ComponentManager.getInstance().getCameraDeviceApi().setCameraDevice(ComponentManager.getInstance()
        .getCameraDeviceApi().newCameraDevice("Scope", "127.0.0.1", port, type));
    screen = Robolectric.buildActivity(MicroImageActivity.class).setup();
    a = screen.get();
    waitFor(() -> a.findViewById(R.id.loading).getVisibility() == View.GONE);
  }

  /** The overlay button with this label, or null while it is not shown. */
  private View button(int label) {
    ArrayList<View> found = new ArrayList<>();
    // Matches the overlay's child views by their text; the first match is used.
    a.findViewById(R.id.camera_overlay).findViewsWithText(found, a.getString(label), View.FIND_VIEWS_WITH_TEXT);
    return found.isEmpty() ? null : found.get(0);
  }

  private Dialog open(int label) {
    View b = button(label);
    // Fails with a NullPointerException if the button is absent, and with an assertion error if it
    // is disabled.
    assertTrue(b.isEnabled());
    b.performClick();
    idle();
    // The dialog created most recently, which is the one the click just opened.
    return ShadowDialog.getLatestDialog();
  }

  private static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void waitFor(BooleanSupplier condition) throws InterruptedException {
    // Polls at most 500 times, 20 ms apart (about 10 s), idling the main looper after each sleep.
    for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
      Thread.sleep(20);
      idle();
    }
    assertTrue(condition.getAsBoolean());
  }

  /** Presses and releases a slider at this fraction of its track, as a finger does. */
  public static void drag(View bar, float fraction) {
    // A fixed 400 px wide layout gives the track known bounds, whatever size the dialog gave it.
    bar.layout(0, 0, 400, 40);
    // The track is taken as 380 px starting at x = 10; fraction 0.75 gives x = 10 + 285 = 295.
    float x = 10 + 380 * fraction;
    long t = SystemClock.uptimeMillis();
    bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
    // An up event 50 ms after the down at the same x sets the value once, as a tap does.
    bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 20, 0));
  }

  private String get(String path) throws Exception {
    try (InputStream in = new URL("http://127.0.0.1:" + server.getPort() + path).openStream()) {
      return new String(in.readAllBytes(), StandardCharsets.UTF_8);
    }
  }

  /** Waits until the stand-in Wi-Fi camera serves this value for the control id. */
  private void waitForCamera(String id, int value) throws Exception {
    // Ids of four characters are read from /camera/params, all others from /input.json.
    String path = id.length() == 4 ? "/camera/params" : "/input.json"; // a hub camera's ids have four digits
    // The value must be followed by "," or "}", so waiting for 32 does not match 320; the id and
    // value must sit in the same JSON object.
    Pattern p = Pattern.compile("\"id\":\"" + id + "\"[^}]*\"value\":" + value + "[,}]");
    for (int i = 0; i < 500 && !p.matcher(get(path)).find(); i++) {
      Thread.sleep(20);
    }
    // Checked once more after polling so a timeout fails with the id and the expected value as its
    // message.
    assertTrue(id + "=" + value, p.matcher(get(path)).find());
  }

  @Test
  public void wifiCameraPropertiesPresetsWhiteBalanceAndTransfer() throws Exception {
    server = new WifiCameraServer(0, 0, null);
    get("/?action=command&id=9963822&value=1"); // the camera is left mirrored
    launch(server.getPort(), 1);
    Dialog properties = open(R.string.overlay_properties);
    IndicatorSeekBar brightness = properties.findViewById(R.id.seekbar_brightness);
    // The minimum turns to -64 only after the camera's controls have been loaded into the dialog.
    waitFor(() -> brightness.getMin() == -64f);
    // the loaded exposure (156, shown as 2) is pushed back to the camera first
    waitForCamera("10094850", 200);
    // 0.75 of -64..64 is -64 + 96 = 32, the value then sent for this id.
    drag(brightness, 0.75f); // -64..64
    waitForCamera("9963776", 32);
    // Half of 0.01..50 is about 25, sent multiplied by 100 as 2500.
    drag(properties.findViewById(R.id.seekbar_exposure), 0.5f); // shown divided by 100: 0.01..50
    waitForCamera("10094850", 2500);

    properties.findViewById(R.id.save).performClick();
    idle();
    Dialog name = ShadowDialog.getLatestDialog();
    ((EditText) name.findViewById(R.id.edit)).setText("bright");
    name.findViewById(R.id.ok).performClick();
    // Moves away from the preset, to -64, so loading it is seen to bring 32 back.
    drag(brightness, 0f);
    waitForCamera("9963776", -64);
    properties.findViewById(R.id.reset).performClick();
    idle();
    // the snapshot taken when the dialog opened is listed first, as "default"
    View saved = ListDialogTest.row(ShadowDialog.getLatestDialog(), 1);
    // Row 1 holds the preset saved above, after the "default" snapshot in row 0.
    assertEquals("bright", ((TextView) saved.findViewById(android.R.id.text1)).getText().toString());
    saved.performClick();
    waitForCamera("9963776", 32);
    properties.findViewById(R.id.reset).performClick();
    idle();
    // the row's swipe menu: its delete item
    ((ViewGroup) ListDialogTest.row(ShadowDialog.getLatestDialog(), 1).findViewById(R.id.swipe_right)).getChildAt(0).performClick();
    // After the delete, only the "default" snapshot is left among the stored profiles of this
    // type.
    assertEquals(Arrays.asList("default"), new ProfileStore().getNamesByType(2));
    properties.dismiss();

    Dialog wb = open(R.string.overlay_white_balance);
    IndicatorSeekBar red = wb.findViewById(R.id.seekbar_red_gain);
    CheckBox auto = wb.findViewById(R.id.cb_wb);
    // 128 is the red gain loaded from the camera when the dialog opens.
    waitFor(() -> red.getProgress() == 128);
    // the camera starts in automatic white balance: the gains are locked
    assertTrue(auto.isChecked());
    assertFalse(red.isEnabled());
    // Unticking automatic white balance sends 0 for this id and unlocks the gain sliders.
    auto.performClick();
    waitForCamera("9963788", 0);
    // 0.25 of 0..255 gives 64.
    drag(red, 0.25f); // 0..255
    waitForCamera("9963807", 64);
    wb.dismiss();

    Dialog transfer = open(R.string.overlay_transfer);
    CheckBox mirror = transfer.findViewById(R.id.cb_mirror);
    // Ticked because the camera was mirrored by the command sent before launch.
    waitFor(mirror::isChecked);
    mirror.performClick();
    waitForCamera("9963822", 0);
  }

  @Test
  public void hubCameraPropertiesAndHubInfo() throws Exception {
    // With this third argument the server acts as a hub camera, whose four-digit control ids
    // waitForCamera() reads from /camera/params.
    server = new WifiCameraServer(0, 0, "Panthera");
    launch(server.getPort(), 1);
    Dialog properties = open(R.string.overlay_properties);
    IndicatorSeekBar saturation = properties.findViewById(R.id.seekbar_saturation);
    // 64, the midpoint of 0..128, is the saturation loaded from the camera.
    waitFor(() -> saturation.getProgress() == 64);
    drag(saturation, 0.75f); // 0..128
    waitForCamera("4112", 96);
    properties.dismiss();

    Dialog info = open(R.string.overlay_hub);
    assertEquals("127.0.0.1", ((TextView) info.findViewById(R.id.hub_ip)).getText().toString());
    assertEquals(String.valueOf(server.getPort()), ((TextView) info.findViewById(R.id.hub_port)).getText().toString());
  }

  @Test
  public void rapidSliderChangesLeaveTheCameraOnTheLastValue() throws Exception {
    server = new WifiCameraServer(0, 0, null);
    launch(server.getPort(), 1);
    Dialog properties = open(R.string.overlay_properties);
    IndicatorSeekBar contrast = properties.findViewById(R.id.seekbar_contrast);
    waitFor(() -> ((IndicatorSeekBar) properties.findViewById(R.id.seekbar_brightness)).getMin() == -64f);
    // 65 changes in a row, 0 through 64, without idling; the camera must end on the last one even
    // if earlier sends are still pending.
    for (int value = 0; value <= 64; value++) {
      contrast.setProgress(value);
    }
    waitForCamera("9963777", 64);
  }

  @Test
  public void uvcCameraPropertiesSizeTransferAndHub() throws Exception {
    UvcCameraTest.plugIn(RuntimeEnvironment.getApplication());
    launch(0, 2);
    // USB cameras have no white balance button.
    assertNull(button(R.string.overlay_white_balance));
    UVCCameraHelper camera = UVCCameraHelper.getInstance();
    Dialog properties = open(R.string.overlay_properties);
    // 0.25 of 0..100 gives 25, read back from the helper.
    drag(properties.findViewById(R.id.seekbar_brightness), 0.25f); // 0..100
    assertEquals(25, camera.getModelValue(0x80000001));
    properties.dismiss();

    // from the stored 16:9 size to 4:3
    Dialog size = open(R.string.overlay_image_size);
    size.findViewById(R.id.rb_preview_scale_4x3).performClick();
    idle();
    // A 4:3 preview satisfies width × 3 = height × 4, for example 640 × 480.
    assertEquals(camera.getPreviewWidth() * 3, camera.getPreviewHeight() * 4);
    // The new preview height is also stored, so the size chosen outlasts this screen.
    assertEquals(camera.getPreviewHeight(), UsbPictureStore.getPreviewHeight());
    size.dismiss();

    Dialog transfer = open(R.string.overlay_transfer);
    transfer.findViewById(R.id.cb_mirror).performClick();
    idle();
    float[] shown = new float[9];
    ((TextureView) a.findViewById(R.id.textureView)).getTransform(null).getValues(shown);
    // A mirrored view has a negative horizontal scale as the first value of its transform matrix.
    assertTrue(shown[0] < 0);
    transfer.dismiss();

    View hubButton = button(R.string.overlay_hub);
    // The hub is enabled at the start, so its button is shown selected.
    assertTrue(hubButton.isSelected());
    // Unticking the hub box both deselects the overlay button and clears the stored hub setting.
    open(R.string.overlay_hub).findViewById(R.id.hub_cb).performClick();
    idle();
    assertFalse(hubButton.isSelected());
    assertFalse(HubStore.isHubEnabled());
  }

  @Test
  public void touptekCameraPropertiesAndWhiteBalance() throws Exception {
    launch(0, 3);
    // ToupTek cameras have no image size button.
    assertNull(button(R.string.overlay_image_size));
    Dialog properties = open(R.string.overlay_properties);
    // 0.75 of -100..100 gives 50.
    drag(properties.findViewById(R.id.seekbar_contrast), 0.75f); // -100..100
    assertEquals(50, TpLib.getInstance().getParam(6).icurValue);
    properties.dismiss();

    Dialog wb = open(R.string.overlay_white_balance);
    // The far end of -127..127 gives 127.
    drag(wb.findViewById(R.id.seekbar_red_gain), 1f); // -127..127
    assertEquals(127, TpLib.getInstance().getParam(19).icurValue);
  }

  /** Opening a Touptek camera's properties shows its exposure and leaves the camera's value as it was. */
  @Test
  public void touptekPropertiesKeepTheExposure() throws Exception {
    launch(0, 3);
    // Parameter 1 is the value the exposure slider shows; it is read before the dialog opens, so
    // any write made by opening the dialog would show in the second check.
    int exposure = TpLib.getInstance().getParam(1).icurValue;
    IndicatorSeekBar slider = open(R.string.overlay_properties).findViewById(R.id.seekbar_exposure);
    assertEquals(exposure, slider.getProgress());
    assertEquals(exposure, TpLib.getInstance().getParam(1).icurValue);
  }

  /** On a device without Wi-Fi the open hub of a USB camera still shows its dialog. */
  @Test
  public void uvcHubDialogOpensWithoutWifi() throws Exception {
    UvcCameraTest.plugIn(RuntimeEnvironment.getApplication());
    launch(0, 2);
    // Removes the Wi-Fi network info after launch, so the hub dialog opens with no Wi-Fi network
    // present.
    shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE))
        .setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
    assertTrue(open(R.string.overlay_hub).isShowing());
  }

  /** The 5M picture size chosen for a 4:3 preview is still the one checked when the size dialog opens again. */
  @Test
  public void uvcPictureSizeKeptWhenTheSizeDialogOpensAgain() throws Exception {
    UvcCameraTest.plugIn(RuntimeEnvironment.getApplication());
    launch(0, 2);
    Dialog size = open(R.string.overlay_image_size);
    size.findViewById(R.id.rb_preview_scale_4x3).performClick();
    // The 5M size is picked after switching the preview to 4:3, so the second opening must keep
    // both choices.
    size.findViewById(R.id.rb_picture_size_5m).performClick();
    idle();
    size.dismiss();
    assertTrue(((RadioButton) open(R.string.overlay_image_size).findViewById(R.id.rb_picture_size_5m)).isChecked());
  }
}
