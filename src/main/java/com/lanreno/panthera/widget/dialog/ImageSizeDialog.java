/*
 * Lets the user pick the preview aspect, picture size, max-resolution capture and MJPEG/YUV format
 * for a USB or UVC camera. Choices are applied through the camera's size helper and written to
 * UsbPictureStore. zM relies on the views that zL looked up, so zL must run first. zM shows the
 * scales the helper reports and checks the stored or current values. Only after that does it
 * attach the listeners, except that updatePictureSizeOptions and the max-size check run after them
 * and can fire. A later scale change re-derives which picture sizes are offered and re-applies or
 * replaces the current one.
 */
package com.lanreno.panthera.widget.dialog;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.core.content.ContextCompat;

import com.flyco.dialog.d.a.a_2;
import com.lanreno.camera.CameraDevice2;
import com.lanreno.camera.capture.AbstractCameraSizes;
import com.lanreno.camera.capture.CameraSize;
import com.lanreno.camera.capture.CameraSizeListener;
import com.lanreno.camera.capture.UsbCamera;
import com.lanreno.camera.capture.UvcCamera;
import com.lanreno.camera.capture.UvcCameraController;
import com.lanreno.panthera.R;
import com.lanreno.panthera.config.UsbPictureStore;
import com.lanreno.panthera.helper.DeviceUtils;
import com.lanreno.panthera.helper.FeatureFlags;

import java.util.List;

public class ImageSizeDialog extends a_2<ImageSizeDialog> implements OnCheckedChangeListener {

    /**
     * The same camera object, cast to the listener interface; preview aspect and preview
     * start/stop go through it.
     */
    private CameraSizeListener mCamera = null;
    /**
     * Source of preview and capture sizes. It stays null for any camera that is neither UsbCamera
     * nor UvcCamera, and almost every method dereferences it, so the dialog expects one of those
     * two types.
     */
    private AbstractCameraSizes mCameraHelper = null;

    // Preview scale
    private RadioGroup mPreviewScaleRg = null;
    // Picture size
    private RadioGroup mPictureSizeRg = null;
    private RadioButton m4x3Rb = null;
    private RadioButton m16x9Rb = null;
    private RadioButton m4x3HSRb = null;
    private RadioButton mMaxPictureRb = null;
    private RadioButton m1MPictureRb = null;
    private RadioButton m2MPictureRb = null;
    private RadioButton m3MPictureRb = null;
    private RadioButton m5MPictureRb = null;
    // Camera format
    private RadioGroup mCameraFormatRg = null;
    private RadioButton mMJPGRb = null;
    private RadioButton mYUVRb = null;

    public ImageSizeDialog(Context ctx, CameraDevice2 camera) {
        super(ctx);
        // The cast throws ClassCastException if the camera does not implement CameraSizeListener.
        mCamera = (CameraSizeListener) camera;
        if (camera instanceof UsbCamera) {
            mCameraHelper = ((UsbCamera) camera).getUsbCameraManager();
        }
        else if (camera instanceof UvcCamera) {
            UvcCameraController cameraHelper = ((UvcCamera) camera).getCameraManager();
            // The UVC controller is prepared here so the size queries made later in zM have
            // something to read.
            cameraHelper.prepare();
            mCameraHelper = cameraHelper;
        }
    }

    @Override
    public View zL() {
        H(0.5f);
        View view = View.inflate(mContext, R.layout.dialog_image_size, null);
        view.setBackground(com.flyco.dialog.c.a_2.e(ContextCompat.getColor(mContext, R.color.transparent_black), I(5)));
        mPreviewScaleRg = (RadioGroup) view.findViewById(R.id.rg_preview_scale);
        mPictureSizeRg = (RadioGroup) view.findViewById(R.id.rg_picture_size);

        m16x9Rb = (RadioButton) view.findViewById(R.id.rb_preview_scale_16x9);
        m4x3Rb = (RadioButton) view.findViewById(R.id.rb_preview_scale_4x3);
        m4x3HSRb = (RadioButton) view.findViewById(R.id.rb_preview_scale_4x3_HS);
        mMaxPictureRb = (RadioButton) view.findViewById(R.id.rb_picture_size_max);
        m1MPictureRb = (RadioButton) view.findViewById(R.id.rb_picture_size_1m);
        m2MPictureRb = (RadioButton) view.findViewById(R.id.rb_picture_size_2m);
        m3MPictureRb = (RadioButton) view.findViewById(R.id.rb_picture_size_3m);
        m5MPictureRb = (RadioButton) view.findViewById(R.id.rb_picture_size_5m);

        mCameraFormatRg = (RadioGroup) view.findViewById(R.id.rg_camera_format);
        mMJPGRb = (RadioButton) view.findViewById(R.id.rb_camera_format_mjpg);
        mYUVRb = (RadioButton) view.findViewById(R.id.rb_camera_format_yuv);
        return view;
    }

    @Override
    public void zM() {
        String highSpeed = mContext.getString(R.string.high_speed);
        // The button's layout text is used as a format string, with the localized high-speed word
        // filled in.
        String label = String.format(m4x3HSRb.getText().toString(), highSpeed);
        m4x3HSRb.setText(label);

        showAvailableScales();
        selectPreviewScale();
        initCameraFormat();

        // Listeners are attached only after the initial scale and format checks, so those checks
        // do not re-select a preview or restart it.
        m4x3Rb.setOnCheckedChangeListener(this);
        m16x9Rb.setOnCheckedChangeListener(this);
        m4x3HSRb.setOnCheckedChangeListener(this);

        m1MPictureRb.setOnCheckedChangeListener(this);
        m2MPictureRb.setOnCheckedChangeListener(this);
        m3MPictureRb.setOnCheckedChangeListener(this);
        m5MPictureRb.setOnCheckedChangeListener(this);

        mMJPGRb.setOnCheckedChangeListener(this);
        mYUVRb.setOnCheckedChangeListener(this);

        updatePictureSizeOptions();
        // This must follow updatePictureSizeOptions, because selectPictureSize checks the
        // visibility of the buttons that call makes visible.
        selectPictureSize();

        // The max-size button has its own listener rather than the shared one, so it only toggles
        // the store flag and never touches the capture size.
        mMaxPictureRb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    UsbPictureStore.enableMaxResolutionCapture();
                }
                else {
                    UsbPictureStore.disableMaxResolutionCapture();
                }
            }
        });
        boolean isMaxSize = UsbPictureStore.isMaxResolutionCaptureSupported();
        // setChecked notifies only on a real change, so the store flag is rewritten only when it
        // differs from the button's current state.
        mMaxPictureRb.setChecked(isMaxSize);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Checking one radio button unchecks another in its group, which fires this callback
        // twice; only the newly checked button is acted on.
        if (!isChecked) {
            return;
        }

        int id = buttonView.getId();
        applyCheckedOption(id, isChecked);
    }

    /**
     * Shared by the listener and by updatePictureSizeOptions, which calls it directly with true to
     * re-apply the current size. For a preview scale it selects the aspect and then rebuilds the
     * size options. For a picture size it selects the capture size and copies its dimensions to
     * the store. For a format it stores the format and then starts or stops the preview.
     */
    private void applyCheckedOption(int id, boolean isChecked) {
        switch (id) {
            case R.id.rb_preview_scale_4x3:
                setPreviewScale(0);
                updatePictureSizeOptions();
                break;

            case R.id.rb_preview_scale_16x9:
                setPreviewScale(1);
                updatePictureSizeOptions();
                break;

            case R.id.rb_preview_scale_4x3_HS:
                setPreviewScale(2);
                updatePictureSizeOptions();
                break;

            case R.id.rb_picture_size_1m:
                // When reached from updatePictureSizeOptions this also checks the button, and if
                // it was unchecked the change fires onCheckedChanged once more for the same size.
                m1MPictureRb.setChecked(isChecked);
                mCameraHelper.selectCapture1M();
                applyResolution();
                break;
            case R.id.rb_picture_size_2m:
                mCameraHelper.selectCapture2M();
                applyResolution();
                break;
            case R.id.rb_picture_size_3m:
                m3MPictureRb.setChecked(isChecked);
                mCameraHelper.selectCapture3M();
                applyResolution();
                break;
            case R.id.rb_picture_size_5m:
                m5MPictureRb.setChecked(isChecked);
                mCameraHelper.selectCapture5M();
                applyResolution();
                break;

            case R.id.rb_camera_format_mjpg:
                UsbPictureStore.setCameraDataFormatMjpeg();
                mCamera.onPreviewStart();
                break;
            case R.id.rb_camera_format_yuv:
                UsbPictureStore.setCameraDataFormatYuv();
                mCamera.onPreviewStop();
                break;

            default:
                break;
        }
    }

    // Scale index: 0 = 4:3, 1 = 16:9, 2 = 4:3 high speed
    private void setPreviewScale(int scaleIndex) {
        if (scaleIndex == 0) {
            mCamera.selectPreview4x3();
        }
        else if (scaleIndex == 1) {
            mCamera.selectPreview16x9();
        }
        else if (scaleIndex == 2) {
            mCamera.selectPreview4x3Hs();
        }

        // These reads come after the selection call, so the store gets the size as it stands after
        // the change.
        UsbPictureStore.setPreviewWidth(mCameraHelper.getPreviewWidth());
        UsbPictureStore.setPreviewHeight(mCameraHelper.getPreviewHeight());

        // Announce the new preview resolution
        Intent intent = new Intent("com.lanreno.uvc.resolution.changed");
        DeviceUtils.sendBroadcast(mContext, intent);
    }

    /**
     * Only makes buttons visible; a scale the helper does not list keeps whatever visibility the
     * layout gives its button.
     */
    private void showAvailableScales() {
        List<Integer> scales = mCameraHelper.getPreviewSizeIndices();
        for (int scale : scales) {
            if (scale == 0) {
                m4x3Rb.setVisibility(View.VISIBLE);
            }
            else if (scale == 1) {
                m16x9Rb.setVisibility(View.VISIBLE);
            }
            else if (scale == 2) {
                m4x3HSRb.setVisibility(View.VISIBLE);
            }
        }
    }

    private void initCameraFormat() {
        // With a listed device attached, YUV is hidden and MJPEG is forced into the store before
        // the check below, so the MJPG button is the one checked.
        if (!isDeviceAllowed()) {
            mYUVRb.setVisibility(View.GONE);
            UsbPictureStore.setCameraDataFormatMjpeg();
        }

        // Camera format
        if (UsbPictureStore.isCameraDataFormatMjpeg()) {
            mCameraFormatRg.check(R.id.rb_camera_format_mjpg);
        }
        else if (UsbPictureStore.isCameraDataFormatYuv()) {
            mCameraFormatRg.check(R.id.rb_camera_format_yuv);
        }
    }

    private void selectPreviewScale() {
        int scale = mCameraHelper.getPreviewSizeIndex();
        if (scale == 0) {
            mPreviewScaleRg.check(R.id.rb_preview_scale_4x3);
        }
        else if (scale == 1) {
            mPreviewScaleRg.check(R.id.rb_preview_scale_16x9);
        }
        else if (scale == 2) {
            mPreviewScaleRg.check(R.id.rb_preview_scale_4x3_HS);
        }
    }

    /**
     * A megapixel count other than 1, 2, 3 or 5 leaves the size group unchanged.
     */
    private void selectPictureSize() {
        // Picture size
        int megapixels = mCameraHelper.getCaptureMegapixels();
        switch (megapixels) {
            case 1:
                mPictureSizeRg.check(R.id.rb_picture_size_1m);
                break;
            case 2:
                mPictureSizeRg.check(R.id.rb_picture_size_2m);
                break;
            case 3:
                // If the 3M or 5M button is hidden for the current aspect, 2M is checked
                // instead.
                if (m3MPictureRb.getVisibility() == View.VISIBLE) {
                    mPictureSizeRg.check(R.id.rb_picture_size_3m);
                }
                else {
                    mPictureSizeRg.check(R.id.rb_picture_size_2m);
                }
                break;
            case 5:
                if (m5MPictureRb.getVisibility() == View.VISIBLE) {
                    mPictureSizeRg.check(R.id.rb_picture_size_5m);
                }
                else {
                    mPictureSizeRg.check(R.id.rb_picture_size_2m);
                }
                break;
        }
    }

    /**
     * Hides all four size buttons and shows one for each capture size whose megapixel count is 1,
     * 2, 3 or 5, among those matching the current preview ratio. The max button is not affected.
     * For example, if 16:9 yields only 1M and 2M sizes while 5M is current, 5M is no longer
     * visible and 2M is checked instead.
     */
    private void updatePictureSizeOptions() {
        m1MPictureRb.setVisibility(View.GONE);
        m2MPictureRb.setVisibility(View.GONE);
        m3MPictureRb.setVisibility(View.GONE);
        m5MPictureRb.setVisibility(View.GONE);

        List<CameraSize> captureSizes = mCameraHelper.getCaptureSizesMatchingPreviewRatio();
        for (CameraSize size : captureSizes) {
            int megapixels = mCameraHelper.megapixelsOf(size.width, size.height);
            switch (megapixels) {
                case 1:
                    m1MPictureRb.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    m2MPictureRb.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    m3MPictureRb.setVisibility(View.VISIBLE);
                    break;
                case 5:
                    m5MPictureRb.setVisibility(View.VISIBLE);
                    break;
            }
        }

        int megapixels = mCameraHelper.getCaptureMegapixels();
        // The fallback covers only 5 and 3; a current 1M or 2M size is re-applied whether or not
        // its button is visible.
        if ((m5MPictureRb.getVisibility() != View.VISIBLE && megapixels == 5) || (m3MPictureRb.getVisibility() != View.VISIBLE && megapixels == 3)) {
            // Current size is not offered any more, fall back to 2M
            m2MPictureRb.setChecked(true);
        }
        else {
            switch (megapixels) {
                case 1:
                    applyCheckedOption(R.id.rb_picture_size_1m, true);
                    break;
                case 2:
                    applyCheckedOption(R.id.rb_picture_size_2m, true);
                    break;
                case 3:
                    applyCheckedOption(R.id.rb_picture_size_3m, true);
                    break;
                case 5:
                    applyCheckedOption(R.id.rb_picture_size_5m, true);
                    break;
            }
        }
    }

    /**
     * Called after each capture selection so the stored width and height follow the helper's
     * current capture size.
     */
    private void applyResolution() {
        int width = mCameraHelper.getCaptureWidth();
        int height = mCameraHelper.getCaptureHeight();
        UsbPictureStore.setCaptureWidth(width);
        UsbPictureStore.setCaptureHeight(height);
    }

    // YUV is offered only when none of these devices is attached
    private boolean isDeviceAllowed() {
        int[] deviceIds = {9007, 80};
        // Either list matching an attached device makes this false.
        return !FeatureFlags.hasUsbDevice(mContext, new int[] { 10071, 4867 }) && !FeatureFlags.hasUsbDevice(mContext, deviceIds);
    }
}
