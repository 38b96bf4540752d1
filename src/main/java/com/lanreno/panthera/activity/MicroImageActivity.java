/*
 * Shows the live camera image with a bottom bar of controls and an options menu.
 * getContentFragment picks an ImageFragment from the current camera device's type, and mFragment
 * then holds the shown fragment for the menu, spinners, capture and receivers; switchCamera
 * replaces it when the picker returns a device or when the USB polling thread fires. The first
 * onBottomBarLayout builds the thumbnail, the teacher status text, the objective spinner and the
 * calibration spinner. While resumed, two receivers are registered: microscope broadcasts set the
 * current objective, and teacher-server broadcasts pass through ActivityHandler to the status
 * text. The ToupTek library is set up once into a static field, and its camera callback adds the
 * cameras it finds to the component manager.
 */
package com.lanreno.panthera.activity;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.lanreno.calibration.CalibrationListActivity;
import com.lanreno.calibration.db.CalibrationDao;
import com.lanreno.calibration.model.CaliBeen;
import com.lanreno.calibration.storage.ObjectiveKV;
import com.lanreno.camera.CameraDevice2;
import com.lanreno.camera.touptek.TpLib;
import com.lanreno.camera.wifi.Microscope;
import com.lanreno.common.permission.PermissionChecker;
import com.lanreno.common.toast.ScreenUtils;
import com.lanreno.component.ComponentManager;
import com.lanreno.component.sdk.device.CamDevice;
import com.lanreno.digilab.intent.DigilabBroadcaster;
import com.lanreno.digilab.net.ConnectivityState;
import com.lanreno.digilab.protocol.DataPacket;
import com.lanreno.experiment.ExperimentActivity;
import com.lanreno.experiment.dialog.CallDialog;
import com.lanreno.gallery3d.app.Gallery;
import com.lanreno.media.store.ImageStore;
import com.lanreno.media.store.MediaInfo;
import com.lanreno.panthera.AppContext;
import com.lanreno.panthera.R;
import com.lanreno.panthera.config.PreferenceSettings;
import com.lanreno.panthera.helper.DeviceUtils;
import com.lanreno.panthera.helper.FeatureFlags;
import com.lanreno.panthera.helper.StoragePaths;
import com.lanreno.panthera.fragment.ImageFragment;
import com.lanreno.panthera.fragment.ToupTekImageFragment;
import com.lanreno.panthera.fragment.UsbImageFragment;
import com.lanreno.panthera.fragment.UvcImageFragment;
import com.lanreno.panthera.fragment.WifiImageFragment;
import com.lanreno.panthera.media.screenshot.ScreenshotService;
import com.lanreno.panthera.widget.CrossLineView;
import com.lanreno.panthera.widget.SettingsPopup;
import com.lanreno.panthera.widget.Spinner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

public class MicroImageActivity extends BaseActivity {
  /**
   * Passed to the camera picker; onActivityResult matches on it to read the chosen device from the
   * "camera" extra.
   */
  private static final int REQUEST_CODE_CAMERAS = 111;

  /**
   * Per-instance flag, distinct from the static UvcImageFragment.blUvc that the polling loop
   * checks.
   */
  private boolean blUvc = true;
  /**
   * Static, so it outlives this activity: once it is set, later instances skip Init and the
   * callback setup in onResume.
   */
  private static TpLib mLib;
  /**
   * Set by the last EnumCams call; registerCameras walks this many indexes.
   */
  private int mCamNum;
  /**
   * Null until getContentFragment runs; reassigned by switchCamera and setCurrentFragment.
   */
  private ImageFragment mFragment = null;

  private ImageView mThumbnailView = null;
  private TextView mStateTv = null;
  private Spinner xSpinner = null;
  private MenuItem mMeasureMenuItem = null;
  private MenuItem mLockMenuItem = null;
  private MenuItem mReportMenuItem = null;

  private PermissionChecker mCheckPermission = null;
  private MicroscopeStateReceiver mMicroscopeStateReceiver = null;
  private TeacherServerReceiver mTeacherServerReceiver = null;
  /**
   * A new handler is made on each resume, before the teacher receiver is registered, so that
   * receiver finds a handler whenever it runs.
   */
  private Handler mHandler = null;

  @Override
  protected Fragment getContentFragment() {
    CamDevice cameraDevice =
        ComponentManager.getInstance().getCameraDeviceApi().getCameraDevice();
    // Type 2 gets whatever FeatureFlags builds, type 1 gets the Wi-Fi fragment, and any other
    // value gets the ToupTek fragment.
    if (cameraDevice.getType() == 2) {
      mFragment = FeatureFlags.createCameraFragment(this);
    } else if (cameraDevice.getType() == 1) {
      mFragment = WifiImageFragment.newInstance();
    } else {
      mFragment = ToupTekImageFragment.newInstance();
    }
    return mFragment;
  }

  @Override
  protected int getDisplayMode() {
    return (DeviceUtils.isPortrait(this))
        ? 64 : 81;
  }

  @Override
  protected void onContentViewCreated(View view) {
    // Keeps the screen from turning off while this window is shown.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    if (PreferenceSettings.isPhysicalSwitchOn(this)) {
      setToolbarTitle(R.string.scope_image);
    } else {
      setToolbarTitle(R.string.micro_image);
    }

    mMicroscopeStateReceiver = new MicroscopeStateReceiver();
    mTeacherServerReceiver = new TeacherServerReceiver();
    mCheckPermission = new PermissionChecker(this);
    // On Android 10 and above, fine location is requested with request code 1.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      ActivityCompat.requestPermissions(this, new String[] {
          Manifest.permission.ACCESS_FINE_LOCATION }, 1);
    }

    // The dialog is a static field on ExperimentActivity. It is created here only if absent and is
    // cleared in onDestroy, so the next instance builds its own.
    if (ExperimentActivity.dialog == null) {
      ExperimentActivity.dialog = new CallDialog(this);
    }
    DeviceUtils.setScreenBrightness(this, 255);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    // The items are kept in fields so that updateMenuState and the lock toggle can change them
    // later; updateMenuState must run after inflation, since the items do not exist before it.
    getMenuInflater().inflate(R.menu.micro_settings, menu);
    mMeasureMenuItem = menu.findItem(R.id.menu_measure);
    mLockMenuItem = menu.findItem(R.id.menu_lock);
    mReportMenuItem = menu.findItem(R.id.menu_report);

    updateMenuState();

    return true;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // While the bars are hidden, taps are not handled and false is returned.
    if (!areBarsShown()) {
      return false;
    }

    switch (item.getItemId()) {
      case R.id.menu_measure: {
        DeviceUtils.launch(this, LanrenoDynamicMeasureActivity.class);
        break;
      }
      case R.id.menu_lock:
        // isLock is static on ImageFragment, so it is shared by every fragment; the title shows
        // what the next tap will do.
        ImageFragment.isLock = !ImageFragment.isLock;
        mLockMenuItem.setTitle(ImageFragment.isLock ? R.string.unlock : R.string.lock);
        break;
      case R.id.menu_more: {
        SettingsPopup.showMoreMenu(this);
        break;
      }
      case R.id.menu_upload_files: {
        SettingsPopup.showUploadFiles(this);
        break;
      }
      case R.id.menu_open_files: {
        SettingsPopup.showOpenFiles(this);
        break;
      }
      case R.id.menu_switch_user: {
        SettingsPopup.showSwitchUser(this);
        break;
      }
      case R.id.menu_report: {
        DeviceUtils.launch(this, ReportActivity.class);
        break;
      }
      case R.id.menu_camera: {
        // The picker's answer comes back through onActivityResult under REQUEST_CODE_CAMERAS.
        showCameraPicker();
        break;
      }
    }
    return true;
  }

  @Override
  protected void onBottomBarLayout(int w, int h) {
    // The bottom bar can be laid out many times. A non-null thumbnail view marks that the views
    // were already built, so setupViews runs once.
    if (mThumbnailView == null) {
      setupViews(w, h);
      refreshThumbnail();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();

    // Picks up media saved while the activity was away.
    refreshThumbnail();

    // Rebuilds the objective spinner in case the list changed while paused. A null spinner means
    // the bar is not laid out yet, and onBottomBarLayout will build it.
    if (xSpinner != null) {
      setupXSpinner();
    }

    // Registered here and unregistered in onPause, so broadcasts are handled only while resumed.
    DeviceUtils.registerReceiver(this, mMicroscopeStateReceiver, DigilabBroadcaster.createMicroscopeStateFilter());
    mHandler = new ActivityHandler(this);
    DeviceUtils.registerReceiver(this, mTeacherServerReceiver, DigilabBroadcaster.createDigilabFilter());

    // The no-argument Handlers bind to the main looper, because onResume runs there. Code 1411
    // from the library posts to toup_handler, which then enumerates and registers cameras; other
    // codes are ignored.
    if (mLib == null) {
      mLib = TpLib.getInstance();
      mLib.Init();
      final Handler toup_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
          enumerateCameras();
          registerCameras();
        }
      };
      mLib.setCamCallback(new Handler() {
        @Override
        public void handleMessage(Message msg) {
          switch (msg.what) {
            case 1411:
              toup_handler.sendMessage(new Message());
              break;
          }
        }
      });
    }

    // Re-apply the USB camera every 3 seconds for as long as UVC mode stays on.
    final CamDevice camDevice = ComponentManager.getInstance().getCameraDeviceApi().getCameraDevice();
    camDevice.getName();
    // blUvc makes sure this loop starts at most once per activity instance. The thread runs until
    // UvcImageFragment.blUvc is false, which switchCamera sets for any device that is not type 2,
    // or until this activity is destroyed.
    if (camDevice.getName().equals("USB Camera") && blUvc) {
      blUvc = false;
      (new Thread() {
        public void run() {
          // switchCamera sets UvcImageFragment.blUvc to true again for a type 2 device, so the
          // loop keeps running only while the device is of that type. It runs on the main
          // thread, where fragments are replaced.
          while (UvcImageFragment.blUvc && !isDestroyed()) {
            runOnUiThread(new Runnable() {
              @Override
              public void run() {
                // Checked again because the activity can be destroyed between posting and running.
                if (!isDestroyed()) {
                  switchCamera(camDevice);
                }
              }
            });
            try {
              // Waits 3000 ms between posts. An interrupt only ends the wait early, and the loop
              // goes on.
              Thread.sleep(3000);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }
          }
        }
      }).start();
    }

    // When auto-rotate is off, the screen is locked to landscape. When it is on, orientation is
    // left alone. A missing setting is only logged.
    try {
      // Auto rotate
      final int rotateState = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION);
      if (rotateState == 0) { // Auto rotate is disabled
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      }
    } catch (Settings.SettingNotFoundException e) {
      e.printStackTrace();
    }
  }

  public void enumerateCameras() {
    // Called from the 1411 callback path just before registerCameras, which reads this count.
    mCamNum = mLib.EnumCams();
  }

  public synchronized void registerCameras() {
    for (int i = 0; i < mCamNum; ++i) {
      mLib.GetCamID(i);
      mLib.GetCamName(i);
      ComponentManager.getInstance().getCameraDeviceApi().newCameraDevice("Smart Camera", "0.0.0.0", 0, 3);
    }
  }

  @Override
  protected void onPause() {
    super.onPause();

    DeviceUtils.unregisterReceiver(this, mMicroscopeStateReceiver);
    DeviceUtils.unregisterReceiver(this, mTeacherServerReceiver);
  }

  @Override
  protected void onDestroy() {
    // Only with this flag on does destroying the screen also stop the screenshot service, log out
    // of DigiLab and stop the app's service.
    if (FeatureFlags.isOverRightNowEnabled(this)) {
      ScreenshotService.stop(this);
      ComponentManager.getInstance().getDigiLabApi().logout();
      ((AppContext) getApplication()).stopService();
    }
    ExperimentActivity.dialog = null;
    super.onDestroy();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Request 3 with result 1 closes this screen, and that case is checked before the RESULT_OK
    // branch.
    if (requestCode == 3 && resultCode == 1) {
      finish();
    } else if (resultCode == RESULT_OK && data != null) {
      switch (requestCode) {
        case REQUEST_CODE_CAMERAS: {
          final CamDevice camera = data.getParcelableExtra("camera");
          // Menu state is refreshed even when no camera came back.
          if (camera != null) {
            switchCamera(camera);
          }
          updateMenuState();
          break;
        }
      }
    }
  }

  /**
   * The cast throws ClassCastException for any fragment that is not an ImageFragment, before
   * anything is replaced.
   */
  public void setCurrentFragment(Fragment fragment) {
    mFragment = (ImageFragment) fragment;
    replaceFragment(fragment);
  }

  private void updateMenuState() {
    // Measure is hidden for the UVC, USB and ToupTek fragments and shown for any other, including
    // a null fragment.
    boolean localCameraMenuVisible =
        !(mFragment instanceof UvcImageFragment) && !(mFragment instanceof UsbImageFragment) && !(mFragment instanceof ToupTekImageFragment);
    mMeasureMenuItem.setVisible(localCameraMenuVisible);

    // Only with the physical switch on are lock and report shown and the spectrometer values
    // reloaded. Otherwise their visibility stays as the menu resource sets it.
    if (PreferenceSettings.isPhysicalSwitchOn(this)) {
      mLockMenuItem.setVisible(true);
      mReportMenuItem.setVisible(true);
      // The config is fetched from the current camera on a background thread because Android does
      // not allow network I/O on the main thread.
      final CamDevice camera = ComponentManager.getInstance().getCameraDeviceApi().getCameraDevice();
      new Thread(new Runnable() {
        @Override
        public void run() {
          loadSpectrometerConfig("http://" + camera.getIp() + ":" + camera.getPort() + "/conf.txt");
        }
      }).start();
    }
  }

  /**
   * Reads key=value lines and sets the matching static CrossLineView field. A key matches as a
   * substring anywhere in the line, and the value is the text between the first '=' and any next
   * one, so "SpectrometerDiameter=12.5" gives 12.5. A line with no '=' or a value that is not a
   * number throws. The exception is caught and logged, reading stops, and any fields set earlier
   * keep their new values.
   */
  private void loadSpectrometerConfig(String url) {
    HttpURLConnection conn = null;
    try {
      final URL target = new URL(url);
      conn = (HttpURLConnection) target.openConnection();
      // Both the read and the connect timeouts are 10 seconds.
      conn.setReadTimeout(10 * 1000);  // Milliseconds
      conn.setConnectTimeout(10 * 1000);
      conn.setRequestMethod("GET");

      conn.setRequestProperty("accept", "*/*");
      conn.setRequestProperty("connection", "Keep-Alive");

      StringBuilder stringbuilder = new StringBuilder();
      // Any status other than 200 leaves every field as it was.
      if (conn.getResponseCode() == 200) {
        final BufferedReader read = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        String line;
        while ((line = read.readLine()) != null) {
          if (line.contains("SpectrometerDiameter")) CrossLineView.SpectrometerDiameter = Float.parseFloat(line.split("=")[1]);
          if (line.contains("SpectrometerCenterX")) CrossLineView.SpectrometerCenterX = Float.parseFloat(line.split("=")[1]);
          if (line.contains("SpectrometerCenterY")) CrossLineView.SpectrometerCenterY = Float.parseFloat(line.split("=")[1]);
          if (line.contains("SpectrometerCaliWidth")) CrossLineView.SpectrometerCaliWidth = Float.parseFloat(line.split("=")[1]);
        }
        read.close();
        conn.disconnect();
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      if (conn != null) {
        conn.disconnect();
      }
    }
  }

  /**
   * The order matters: the state text is placed right of R.id.thumbnail and the calibration
   * spinner left of R.id.spinner_x, so both anchors are added first.
   */
  private void setupViews(int w, int h) {
    mThumbnailView = createThumbnailView(w, h);
    createStateText();
    setupXSpinner();
    setupCalibrationSpinner();
  }

  /**
   * Creates a thumbnail view at the left of the bottom bar.
   */
  private ImageView createThumbnailView(int w, int h) {
    ImageView thumbnailView = new ImageView(this);
    thumbnailView.setId(R.id.thumbnail);
    thumbnailView.setBackgroundResource(R.drawable.selector_thumnail);
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    thumbnailView.setLayoutParams(lp);
    lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    addBottomBarView(thumbnailView, lp);
    
    // Opens the newest media in the video directory in the app's Gallery. A tap does nothing when
    // there is no media or it has no uri.
    thumbnailView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final MediaInfo mediaInfo =
            ImageStore.getLatestMedia(MicroImageActivity.this, StoragePaths.getVideoDir(MicroImageActivity.this).getAbsolutePath());
        if (mediaInfo != null && mediaInfo.uri != null) {
          final Uri uri = mediaInfo.uri;

          Intent intent = new Intent(Intent.ACTION_VIEW, uri);
          intent.setComponent(
              new ComponentName(MicroImageActivity.this, Gallery.class));
          startActivity(intent);
        }
      }
    });
    return thumbnailView;
  }

  private void createStateText() {
    mStateTv = new TextView(this);
    mStateTv.setTextSize(16);
    mStateTv.setTextColor(ContextCompat.getColor(this ,android.R.color.white));
    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    // Leaves a 10 dp gap after the thumbnail.
    lp.leftMargin = ScreenUtils.dpToPx(this, 10);
    lp.addRule(RelativeLayout.CENTER_VERTICAL);
    lp.addRule(RelativeLayout.RIGHT_OF, R.id.thumbnail);
    addBottomBarView(mStateTv, lp);
  }

  private void setupXSpinner() {
    // Removes the previous spinner, because onResume calls this again. On the first build xSpinner
    // is still null here.
    removeBottomBarView(xSpinner);

    xSpinner = new Spinner(this, 0);
    xSpinner.setId(R.id.spinner_x);
    xSpinner.setPadding(0, 5, 0, 5);
    String[] objectives = ObjectiveKV.getObjectiveListRaw();
    // When the stored list is empty, or holds one empty string, the resource defaults are used and
    // saved.
    if (objectives.length <= 0 || (objectives.length == 1 && TextUtils.isEmpty(objectives[0]))) {
      objectives = getResources().getStringArray(R.array.objective_xs);
      ObjectiveKV.setObjectiveArray(objectives);
    }
    xSpinner.setItems(this, objectives);
    xSpinner.setCallback(new Spinner.Callback() {
      @Override
      public void onItemSelected(int p) {
        // Rescales the current calibration to the new objective by dividing both pixel values by
        // new/old magnification. For example, going from 10X to 40X gives a ratio of 4, so a PixX
        // of 2.0 becomes 0.5. The row is saved by deleting it and inserting it again.
        ObjectiveKV.setObjectiveByIndex(p);
        final float factor = ObjectiveKV.getObjectiveMagnification();
        final CalibrationDao calibrationDao = new CalibrationDao(getApplicationContext());
        final CaliBeen calibration = calibrationDao.getOrCreateCurrent();
        final String objective = calibration.getObject();
        // take the part before the 'X'
        final float lastObj = Float.parseFloat(objective.substring(0, objective.indexOf(88)));

        final float currentPixX = Float.parseFloat(calibration.getPixX());

        final float ratio = factor / lastObj;
        final float currentPixY = Float.parseFloat(calibration.getPixY()) / ratio;

        // The cast drops any fraction, so a magnification of 2.5 is stored as "2X".
        calibration.setObject(Integer.toString((int) factor) + "X");
        calibration.setPixX(Float.toString(currentPixX / ratio));
        calibration.setPixY(Float.toString(currentPixY));

        calibrationDao.delete(calibration);
        calibrationDao.insert(calibration);
        calibrationDao.close();

        mFragment.setObjective(ObjectiveKV.getObjectiveMagnification());
      }
    });

    // Any exception from passing the magnification to the fragment is logged, and the spinner is
    // still added.
    int index = ObjectiveKV.indexOfCurrentObjective();
    xSpinner.setSelection(index, true);
    try {
      mFragment.setObjective(ObjectiveKV.getObjectiveMagnification());
    } catch (Exception e) {
      e.printStackTrace();
    }

    final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    lp.addRule(RelativeLayout.CENTER_VERTICAL);
    addBottomBarView(xSpinner, lp);
  }

  private void setupCalibrationSpinner() {
    Spinner actionSpinner = new Spinner(this, 0);
    actionSpinner.setPadding(0, 5, 0, 5);
    actionSpinner.useTitleMode();
    actionSpinner.setTitle(getString(R.string.calibration));
    actionSpinner.setItems(this, getResources().getStringArray(R.array.menu_calibration));
    actionSpinner.setCallback(new Spinner.Callback() {
      @Override
      public void onItemSelected(int p) {
        // Item 0 opens the calibration list and item 1 captures a frame for a new calibration;
        // other items do nothing.
        if (p == 0) {
          DeviceUtils.launch(MicroImageActivity.this, CalibrationListActivity.class);
        }
        if (p == 1) {
          captureCalibrationImage();
        }
      }
    });
    final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
    // Leaves 50 dp between this spinner and the objective spinner.
    lp.rightMargin = ScreenUtils.dpToPx(this, 50);
    lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
    lp.addRule(RelativeLayout.LEFT_OF, R.id.spinner_x);
    lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.spinner_x);
    addBottomBarView(actionSpinner, lp);
  }

  /**
   * Does nothing before the bottom bar views exist. With no media, the image is cleared.
   */
  public void refreshThumbnail() {
    if (mThumbnailView != null) {
      final MediaInfo mediaInfo =
          ImageStore.getLatestMedia(this, StoragePaths.getVideoDir(this).getAbsolutePath());
      if (mediaInfo != null) {
        Glide.with(this)
            .load(mediaInfo.uri).into(mThumbnailView);
      } else {
        mThumbnailView.setImageBitmap(null);
      }
    }
  }

  /**
   * Saves the current frame as calibration.jpg in the video directory, replacing any earlier file,
   * then passes its path to the calibration component. A failed save is only logged, and the path
   * is passed on anyway. A null bitmap does nothing.
   */
  private void captureCalibrationImage() {
    mFragment.captureBitmap(new CameraDevice2.BitmapCallback() {
      @Override
      public void onBitmap(Bitmap bitmap) {
        if (bitmap != null) {
          final String title = "calibration";
          final File out = new File(StoragePaths.getVideoDir(MicroImageActivity.this), "calibration.jpg");
          if (out.exists()) {
            out.delete();
          }

          try {
            ImageStore.saveImage(getContentResolver(), title, out, bitmap);
          } catch (Exception e) {
            e.printStackTrace();
          }

          ComponentManager.getInstance().getCalibrateApi().
              toCreateCalibration(MicroImageActivity.this, out.getAbsolutePath());
        }
      }
    });
  }

  private void showCameraPicker() {
    ComponentManager.getInstance().getCameraDeviceApi().toCameraDevices(this, REQUEST_CODE_CAMERAS);
  }

  /**
   * The flag is cleared first, so the USB polling loop stops unless the device is type 2, which
   * sets it back. Every call for types 1, 2 and 3 builds a new fragment even when the same kind is
   * shown, so each poll replaces the type 2 fragment. Any other type keeps the current fragment.
   */
  private void switchCamera(CamDevice device) {
    UvcImageFragment.blUvc = false;
    if (device.getType() == 1) {
      if (mFragment instanceof UvcImageFragment || mFragment instanceof UsbImageFragment) {
        mFragment = WifiImageFragment.newInstance();
        replaceFragment(mFragment);
      } else {
        mFragment = WifiImageFragment.newInstance();
        replaceFragment(mFragment);
      }
    } else if (device.getType() == 2) {
      UvcImageFragment.blUvc = true;
      mFragment = FeatureFlags.createCameraFragment(this);
      replaceFragment(mFragment);
    } else if (device.getType() == 3) {
      mFragment = ToupTekImageFragment.newInstance();
      replaceFragment(mFragment);
    }
  }

  private void updateTeacherStatus(int state) {
    // Only CONNECTED shows the connected text; any other state shows disconnected.
    if (state == ConnectivityState.CONNECTED) {
      mStateTv.setText(R.string.connected_to_teacher);
    } else {
      mStateTv.setText(R.string.disconnected_from_teacher);
    }
  }

  /**
   * Applies the objective the microscope reports: stores it in ObjectiveKV, gives the resulting
   * magnification to the fragment, and selects the spinner item when the list has it. A missing
   * extra or an objectiveLens of 0 is ignored.
   */
  private class MicroscopeStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent == null) {
        return;
      }

      final Microscope microscope = intent.getParcelableExtra("com.lanreno.sdk.protocol.Microscope");

      if (microscope == null || microscope.objectiveLens == 0) {
        return;
      }

      ObjectiveKV.setObjectiveByMagnification(
          microscope.objectiveLens);
      mFragment.setObjective(ObjectiveKV.getObjectiveMagnification());
      int index = ObjectiveKV.indexOfObjective(microscope.objectiveLens);
      if (index != -1) {
        MicroImageActivity.this.xSpinner.setSelection(index);
      }
    }
  }

  /**
   * Turns teacher-server broadcasts into handler messages. An arrived command with cmdType 3 sends
   * message 3, and a client state change sends the state id itself. A missing flag or state
   * defaults to 0.
   */
  private class TeacherServerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (intent == null) {
        return;
      }

      final int type = intent.getIntExtra("connectivity_Flags", 0);
      if (type == ConnectivityState.FLAGS_TEACHER_SERVER_COMMAND_ARRIVED) {
        final DataPacket pkt = intent.getParcelableExtra("com.lanreno.sdk.protocol.DataPacket");
        if (pkt != null && pkt.cmdType == 3) {
          DeviceUtils.sendMessage(mHandler, 3);
        }
      } else if (type == ConnectivityState.FLAGS_TEACHER_SERVER_CLIENT_STATE) {
        final int state = intent.getIntExtra("connectivity_state_id", 0);
        DeviceUtils.sendMessage(mHandler, state);
      }
    }
  }

  /**
   * Holds the activity weakly, so queued messages do not keep a finished activity alive. Messages
   * that arrive after it is collected are dropped, and unlisted codes are ignored.
   */
  private static class ActivityHandler extends Handler {
    private WeakReference<Activity> mOwnerRef = null;

    private ActivityHandler(Activity activity) {
      mOwnerRef = new WeakReference<Activity>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      final MicroImageActivity activity = (MicroImageActivity) mOwnerRef.get();
      if (activity != null) {
        switch (msg.what) {
          case 3:
            // Message 3 is shown as state CONNECTED, which updateTeacherStatus shows as connected;
            // DISCONNECTED and ERROR_READ show as disconnected.
            activity.updateTeacherStatus(ConnectivityState.CONNECTED);
            break;
          case ConnectivityState.CONNECTED:
          case ConnectivityState.DISCONNECTED:
          case ConnectivityState.ERROR_READ:
            activity.updateTeacherStatus(msg.what);
            break;
          default:
            break;
        }
      }
    }
  }
}
