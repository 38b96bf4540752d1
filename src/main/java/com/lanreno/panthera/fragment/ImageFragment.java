/*
 * Hosts a live camera preview with overlay controls, handles preview touches, captures frames to
 * JPEG files and records each file's pixel calibration. Subclasses supply captureBitmap, and call
 * setCameraDevice, onLoadingFinished and the other protected hooks as the camera comes up. UI
 * changes from any thread go through a weakly bound Handler, keyed by the private message ids and
 * the ImageTransferStore and HubStore constants. The cross-line centre is static, so every
 * instance shares it, and it is also persisted in MMKV. onViewCreated builds the views, and
 * onActivityCreated then creates the Handler that the message helpers and onImageSaved use.
 */
package com.lanreno.panthera.fragment;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.lanreno.calibration.storage.ObjectiveKV;
import com.lanreno.camera.CameraDevice2;
import com.lanreno.camera.CameraParam;
import com.lanreno.camera.database.CalibrationDao;
import com.lanreno.camera.database.CalibrationDbHelper;
import com.lanreno.camera.wifi.WifiCamera;
import com.lanreno.common.toast.ToastHelper;
import com.lanreno.component.ComponentManager;
import com.lanreno.component.sdk.calibration.CalibrationInfo;
import com.lanreno.media.store.ImageStore;
import com.lanreno.panthera.R;
import com.lanreno.panthera.activity.BaseActivity;
import com.lanreno.panthera.activity.DynamicMeasureBaseActivity;
import com.lanreno.panthera.activity.MicroImageActivity;
import com.lanreno.panthera.config.HubStore;
import com.lanreno.panthera.config.ImageTransferStore;
import com.lanreno.panthera.config.PictureStore;
import com.lanreno.panthera.config.PreferenceSettings;
import com.lanreno.panthera.helper.DeviceUtils;
import com.lanreno.panthera.helper.StoragePaths;
import com.lanreno.panthera.widget.AutoFitTextureView;
import com.lanreno.panthera.widget.CameraButtons;
import com.lanreno.panthera.widget.CameraOverlayController;
import com.lanreno.panthera.widget.CrossLineView;
import com.lanreno.panthera.widget.NiceChronometer;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * The only abstract member is captureBitmap, which handleCameraEvent calls when a picture is being
 * taken.
 */
public abstract class ImageFragment extends Fragment {

  /**
   * These ids share one switch in WeakFragmentHandler with the ImageTransferStore mode values and
   * HubStore.MSG_HUB_STATE_CHANGED, so every label in it must differ.
   */
  private static final int MSG_DISABLED_SETTING = 127;
  private static final int MSG_ENABLED_SETTING = 126;
  private static final int MSG_ERROR = 123;
  private static final int MSG_HIDE_TIP = 125;
  private static final int MSG_THUMBNAIL = 124;

  /**
   * Static, so one lock freezes cross-line dragging in every ImageFragment instance.
   */
  public static boolean isLock = false;

  protected NiceChronometer mChronometer = null;
  protected AutoFitTextureView mTextureView = null;

  private TextView mLoadingTv = null;

  protected CameraButtons mCameraButtons = null;

  private CameraOverlayController mMicroSettingsUI = null;

  private CalibrationInfo mCalibrationInfo = null;

  private Handler mHandler = null;

  private boolean mHideButtons = false;

  /**
   * Static cross-line centre in preview pixels, written by drags and overwritten from MMKV on each
   * layout pass.
   */
  private static float centerX;
  private static float centerY;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_micro_image, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    mChronometer = (NiceChronometer) view.findViewById(R.id.timer);
    mLoadingTv = (TextView) view.findViewById(R.id.loading);

    mCameraButtons = (CameraButtons) view.findViewById(R.id.cameraBtns);

    // The overlay controller is built only in landscape and for a live activity, so every later
    // use of mMicroSettingsUI checks for null. Its buttons start disabled until loading finishes.
    Activity activity = getActivity();
    if (activity != null && !(activity.isFinishing() || activity.isDestroyed()) &&
            !DeviceUtils.isPortrait(activity)) {
      mMicroSettingsUI = new CameraOverlayController(activity);
      mMicroSettingsUI.initImageSettingButtons(view);
      mMicroSettingsUI.initRulerSettingBuilder(view);
      mMicroSettingsUI.disableButtons();
    }

    mTextureView = (AutoFitTextureView) view.findViewById(R.id.textureView);
    CrossLineView.isSetAdjParams = false;
    // Dragging moves the cross line only when the physical switch preference is on. The listener
    // returns true, so it consumes every event it receives.
    if (PreferenceSettings.isPhysicalSwitchOn(getActivity())) {
      mTextureView.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
          switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
              break;
            case MotionEvent.ACTION_MOVE:
              if (!isLock){
                centerX = event.getX();
                centerY = event.getY();
                if (mMicroSettingsUI != null) {
                  // Clamps the drag point inside the preview before passing it on, e.g. width 1920
                  // and x 2000 gives 1910, and y -5 gives 10.
                  if (centerY <= 0) {
                    centerY = 10f;
                  }
                  if (centerY >= mTextureView.getPreviewHeight()) {
                    centerY = mTextureView.getPreviewHeight() - 10;
                  }
                  if (centerX >= mTextureView.getPreviewWidth()) {
                    centerX = mTextureView.getPreviewWidth() - 10;
                  }
                  if (centerX <= 0) {
                    centerX = 1f;
                  }
                  mMicroSettingsUI.setPreviewSize((int) mTextureView.getPreviewWidth(),
                          (int) mTextureView.getPreviewHeight(), centerX, centerY);
                }
              }
              break;
            case MotionEvent.ACTION_UP:
              break;
            default:
              break;
          }
          return true;

        }
      });
    }
    // Runs on every layout pass. It restores the saved cross-line centre, keeping the current
    // value as the default, resizes the overlay to the preview, then reports the measured size to
    // the activity.
    mTextureView.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
              @Override
              public void onGlobalLayout() {
                if (mMicroSettingsUI != null) {
                  MMKV mmkv = MMKV.defaultMMKV();
                  centerX = mmkv.getFloat("com.lanreno.moticnet.kv.crosslinex", centerX);
                  centerY = mmkv.getFloat("com.lanreno.moticnet.kv.crossliney", centerY );
                  mMicroSettingsUI.setPreviewSize((int) mTextureView.getPreviewWidth(),
                          (int) mTextureView.getPreviewHeight(), centerX,
                          centerY);
                }
                onMeasureSizeChanged(mTextureView.getMeasuredWidth(),
                        mTextureView.getMeasuredHeight());
              }
            });
    // A tap toggles the activity's bars only in landscape. The activity captured in onViewCreated
    // is cast to BaseActivity.
    mTextureView.setTapClickListener(new AutoFitTextureView.TapClickListener() {
      @Override
      public void onClick() {
        BaseActivity a = null;
        if ((a = (BaseActivity) activity) != null && !DeviceUtils.isPortrait(activity)) {
          a.toggleBars();
        }
      }
    });
    mTextureView.setIsCanTouch(false);

    // mHideButtons is read only here, so hideButtons must be called before the view is created to
    // have any effect.
    if (mHideButtons) {
      if (mCameraButtons != null) {
        mCameraButtons.hide();
      }
      if (mMicroSettingsUI != null) {
        mMicroSettingsUI.hide();
      }
    }
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The Handler is created here, after onViewCreated, and handed to the overlay controller so
    // its messages reach the same dispatcher.
    mHandler = new WeakFragmentHandler(this);
    if (mMicroSettingsUI != null) {
      mMicroSettingsUI.setHandler(mHandler);
    }

    if (getActivity() instanceof BaseActivity) {
      ((BaseActivity) getActivity()).setOnToolBarStateChangedListener(
              new BaseActivity.OnToolBarStateChangedListener() {
                @Override
                public void onToolBarStateChanged(boolean visible) {
                  if (mMicroSettingsUI != null) {
                    mMicroSettingsUI.refreshImageSettingButtons();
                  }
                  if (mCameraButtons != null) {
                    mCameraButtons.toggleVisibility();
                  }
                }
              });
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    // Calibration is fetched again on every resume. Other code in this class checks it for null
    // before use.
    mCalibrationInfo = ComponentManager.getInstance().getCalibrateApi().getCalibration(getActivity());
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  protected void postMessage(int msgId) {
    DeviceUtils.sendMessage(mHandler, msgId);
  }

  protected void sendErrorMessage() {
    DeviceUtils.sendMessage(mHandler, MSG_ERROR);
  }

  /**
   * Queues a thumbnail refresh, then posts the toast to the same Handler, so both run on its
   * thread in that order. mHandler must already exist.
   */
  protected void onImageSaved(final String path) {
    DeviceUtils.sendMessage(mHandler, MSG_THUMBNAIL);
    mHandler.post(new Runnable() {
      @Override
      public void run() {
        ToastHelper.showMessage(getActivity(), "Saved as " + path);
      }
    });
  }

  protected void onLoadingFinished() {
    // Acts only while the loading text is shown. It queues hiding the text, enables the settings
    // buttons, and reapplies the stored transfer mode by sending the mode value itself as the
    // message id.
    if (mLoadingTv.isShown()) {
      DeviceUtils.sendMessage(mHandler, MSG_HIDE_TIP);
      sendEnabledSetting();

      postMessage(ImageTransferStore.getMode());
    }
  }

  /**
   * Physical width per preview pixel at the given objective: calibration width times pixX over
   * preview width, scaled by objectiveX/objectiveScale. E.g. width 1920, pixX 0.5 and preview 960
   * give 1.0, and objectiveX 10 at scale 20 gives 0.5.
   */
  private float computeRealWidth(float objectiveScale) {
    float realWidth = (Float.parseFloat(mCalibrationInfo.getWidth()) * Float
            .parseFloat(mCalibrationInfo.getPixX()) / mTextureView.getPreviewWidth());

    return realWidth * (mCalibrationInfo.getObjectiveX() / objectiveScale);
  }

  /**
   * Vertical counterpart of computeRealWidth, using height, pixY and preview height. Both read
   * mCalibrationInfo without a null check.
   */
  private float computeRealHeight(float objectiveScale) {
    float realHeight = (Float.parseFloat(mCalibrationInfo.getHeight()) * Float
            .parseFloat(mCalibrationInfo.getPixY())) / mTextureView.getPreviewHeight();

    return realHeight * (mCalibrationInfo.getObjectiveX() / objectiveScale);
  }

  /**
   * Stores the per-pixel scale for a saved file under its extension-less name, so later readers
   * can measure in that image.
   */
  private void saveCalibrationToDb(String fileName, Bitmap bmp) {
    if (mCalibrationInfo == null) {
      return;
    }

    int width = bmp.getWidth();
    int height = bmp.getHeight();
    float calibScalX = Float.parseFloat(mCalibrationInfo.getPixX());
    float calibScalY = Float.parseFloat(mCalibrationInfo.getPixY());
    int calibWidth = Integer.parseInt(mCalibrationInfo.getWidth());
    int calibHeight = Integer.parseInt(mCalibrationInfo.getHeight());

    // Rescales only when neither dimension matches the calibration size and both are non-zero.
    // E.g. calibration 1920 wide with pixX 0.5 and a 3840-wide bitmap give pixX 0.25.
    if (!((width == calibWidth) || (height == calibHeight)) && width != 0 && height != 0) {
      calibScalX = (calibWidth * calibScalX) / width;
      calibScalY = (calibHeight * calibScalY) / height;
    }

    // Only the database steps are inside the try, and their errors are printed rather than
    // rethrown.
    try {
      CalibrationDbHelper dbHelper = new CalibrationDbHelper(getActivity());
      SQLiteDatabase database = dbHelper.getWritableDatabase();
      CalibrationDao dao = new CalibrationDao(database);
      dao.insertCalibration(fileName, calibScalX, calibScalY);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void hideLoading() {
    if (mLoadingTv.isShown()) {
      mLoadingTv.setVisibility(View.GONE);
    }
  }

  private void showConnectError() {
    if (!mLoadingTv.isShown()) {
      mLoadingTv.setVisibility(View.VISIBLE);
    }
    mLoadingTv.setText(R.string.unable_connect_camera);
  }

  /**
   * Holds the fragment weakly, so queued messages do not keep it alive, and messages arriving
   * after it is collected are dropped.
   */
  private static class WeakFragmentHandler extends Handler {

    private WeakReference<Fragment> mOwnerRef = null;

    private WeakFragmentHandler(Fragment f) {
      mOwnerRef = new WeakReference<>(f);
    }

    @Override
    public void handleMessage(Message msg) {
      // The cast holds because only ImageFragment constructs this handler, passing itself.
      ImageFragment f = (ImageFragment) mOwnerRef.get();
      if (f != null) {
        switch (msg.what) {
          // The four transfer modes map to reset, horizontal mirror, vertical flip and both flips
          // of the preview texture.
          case ImageTransferStore.MODE_NORMAL:
            f.resetTexture();
            break;
          case ImageTransferStore.MODE_MIRROR:
            f.mirrorTexture();
            break;
          case ImageTransferStore.MODE_FLIP:
            f.flipTextureVertically();
            break;
          case ImageTransferStore.MODE_MIRROR_FLIP:
            f.flipTextureBoth();
            break;
          case HubStore.MSG_HUB_STATE_CHANGED:
            if (f.mMicroSettingsUI != null) {
              f.mMicroSettingsUI.updateButtonsForCamera();
            }
            break;
          case MSG_ERROR:
            f.showConnectError();
            break;
          case MSG_THUMBNAIL:
            f.refreshActivityThumbnail();
            break;
          case MSG_HIDE_TIP:
            f.hideLoading();
            break;
          case MSG_ENABLED_SETTING:
            if (f.mMicroSettingsUI != null) {
              f.mMicroSettingsUI.enableButtons();
            }
            break;
          case MSG_DISABLED_SETTING:
            if (f.mMicroSettingsUI != null) {
              f.mMicroSettingsUI.disableButtons();
            }
            break;
          default:
            break;
        }
      }
    }
  }

  private void refreshActivityThumbnail() {
    if (getActivity() instanceof MicroImageActivity) {
      MicroImageActivity microActivity = (MicroImageActivity) getActivity();
      // Refreshes only while this fragment is still attached to a MicroImageActivity.
      if (isAdded() && microActivity != null) {
        microActivity.refreshThumbnail();
      }
    }
  }

  /**
   * Draws the source into a new bitmap of the same config through a scale matrix. The size is
   * truncated, e.g. 1000x750 at 2.0 gives 2000x1500.
   */
  private Bitmap scaleBitmap(Bitmap srcBitmap, float scaleX, float scaleY) {
    int targetW = (int) (srcBitmap.getWidth() * scaleX);
    int targetH = (int) (srcBitmap.getHeight() * scaleY);
    Bitmap newBM = Bitmap.createBitmap(targetW, targetH, srcBitmap.getConfig());
    Canvas canvas = new Canvas(newBM);
    Matrix m = new Matrix();
    m.setScale(scaleX, scaleY);
    canvas.drawBitmap(srcBitmap, m, new Paint());
    return newBM;
  }

  /**
   * Static, so the delayed encode-type write is scheduled at most once per loaded class, not once
   * per fragment.
   */
  private static boolean needsEncodeTypeInit = true;

  protected void setCameraDevice(final CameraDevice2 c) {
    if (mMicroSettingsUI != null) {
      mMicroSettingsUI.setCamera(c);
      if (needsEncodeTypeInit) {
        // Waits three seconds on a background thread, then sets EncodeType to 0 on the camera cast
        // to WifiCamera. Any failure, including that cast, is printed and not retried.
        Thread t = new Thread() {
          @Override
          public void run() {
            try {
              Thread.sleep(3 * 1000);
            } catch (InterruptedException e1) {
              e1.printStackTrace();
            }

            try {
              ((WifiCamera) c).setParameter(0.0f, CameraParam.EncodeType);
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
        };
        t.start();
        // The flag is cleared as soon as the thread starts, whether or not the write later
        // succeeds.
        needsEncodeTypeInit = false;
      }
    }
  }

  /**
   * Needs mCalibrationInfo set. If the calibrated objective differs from the stored magnification,
   * offsets use the stored one; otherwise the ratio objectiveX/objectiveScale is 1.
   */
  protected void applyObjectiveScale() {
    float objectiveScale = mCalibrationInfo.getObjectiveX();
    if (objectiveScale != ObjectiveKV.getObjectiveMagnification()) {
      setObjective(ObjectiveKV.getObjectiveMagnification());
    } else {
      if (mMicroSettingsUI != null) {
        mMicroSettingsUI.setPreviewOffset(computeRealWidth(objectiveScale),
                computeRealHeight(objectiveScale));
      }
    }
  }

  public void setObjective(float objectiveScale) {
    if (mMicroSettingsUI != null) {
      float realWidth = computeRealWidth(objectiveScale);
      float realHeight = computeRealHeight(objectiveScale);
      mMicroSettingsUI.setPreviewOffset(realWidth, realHeight);
    }
  }

  /**
   * Burns in the overlays, optionally doubles the size, then saves the JPEG and its calibration
   * under the same base name.
   */
  public void savePhoto(Bitmap bmp) {
    Activity a = getActivity();
    if (bmp == null || a == null || mMicroSettingsUI == null) {
      return;
    }

    Bitmap after = mMicroSettingsUI.drawOverlays(bmp);

    if (PictureStore.isMaxResolutionCaptureSupported()) {
      after = scaleBitmap(after, 2.0f, 2.0f);
    }

    // Calibration is re-read here so the file name prefix and stored scale match the current
    // state. With no calibration the prefix is empty and saveCalibrationToDb returns early.
    mCalibrationInfo = ComponentManager.getInstance().getCalibrateApi().getCalibration(getActivity());
    String prefix = mCalibrationInfo != null ? mCalibrationInfo.getObject() : "";
    String extension = "jpg";
    String fileName = DeviceUtils.buildFileName(prefix, extension);
    File dst = new File(StoragePaths.getVideoDir(a), fileName);

    // Strips the extension, e.g. "x.jpg" becomes "x". ImageStore and the calibration table both
    // key on this base name.
    String realFileName = dst.getName().substring(0, dst.getName().lastIndexOf("."));
    ContentResolver resolver = a.getContentResolver();
    ImageStore.saveImage(resolver, realFileName, dst, after);
    saveCalibrationToDb(realFileName, after);
    onImageSaved(dst.getPath());
  }

  protected void handleCameraEvent(CameraDevice2.BitmapCallback bmp) {
    // Captures only while the shutter is active, and reset then ends it, so a press yields one
    // capture.
    if (mCameraButtons != null && mCameraButtons.isTakingPicture()) {
      captureBitmap(bmp);
      mCameraButtons.reset();
    }
  }

  public abstract void captureBitmap(CameraDevice2.BitmapCallback bmp);

  public void hideButtons() {
    mHideButtons = true;
  }

  /**
   * Passes the preview size to the activity only when it is a DynamicMeasureBaseActivity.
   */
  protected void onMeasureSizeChanged(int width, int height) {
    FragmentActivity def = getActivity();
    if (def instanceof DynamicMeasureBaseActivity) {
      ((DynamicMeasureBaseActivity) def).setMeasureBounds(width, height);
    }
  }

  /**
   * Enabling and disabling go through the Handler so the overlay buttons change on its thread.
   */
  protected void sendEnabledSetting() {
    DeviceUtils.sendMessage(mHandler, MSG_ENABLED_SETTING);
  }

  protected void sendDisabledSetting() {
    DeviceUtils.sendMessage(mHandler, MSG_DISABLED_SETTING);
  }

  /**
   * Each texture helper skips the call when the preview view is not yet bound.
   */
  private void flipTextureVertically() {
    if (mTextureView != null) {
      mTextureView.flipVertical();
    }
  }

  private void resetTexture() {
    if (mTextureView != null) {
      mTextureView.reset();
    }
  }

  private void mirrorTexture() {
    if (mTextureView != null) {
      mTextureView.flipHorizontal();
    }
  }

  private void flipTextureBoth() {
    if (mTextureView != null) {
      mTextureView.flipBoth();
    }
  }
}
