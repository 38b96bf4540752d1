/*
 * Manages the views laid over the live preview: a column of settings buttons and three ruler
 * overlays, all in one shared FrameLayout that is found or created under the root view. Each
 * button opens SettingsDialogLauncher with its own show flag for whatever camera setCamera last
 * supplied, and updateButtonsForCamera hides the ones that camera type cannot use. The ruler views
 * take colour, size, position and visibility from RulerStore, and their preview size and
 * calibration from setPreviewSize and setPreviewOffset. drawOverlays reuses their drawing code to
 * stamp the same marks onto a captured picture at that picture's own resolution.
 */
package com.lanreno.panthera.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lanreno.camera.CameraDevice2;
import com.lanreno.camera.capture.UsbCamera;
import com.lanreno.camera.capture.UvcCamera;
import com.lanreno.camera.touptek.TouptekCamera;
import com.lanreno.camera.wifi.MicroscopeCamera;
import com.lanreno.camera.wifi.ParamCamera;
import com.lanreno.panthera.R;
import com.lanreno.panthera.config.RulerStore;
import com.lanreno.panthera.widget.dialog.SettingsDialogLauncher;

/**
 * What the live screen lays over the preview: the image setting buttons, each opening its
 * settings dialog for the current camera, and the ruler overlays (cross line, scale bar, date),
 * shown as RulerStore says and drawn into saved pictures.
 */
public class CameraOverlayController {
    private final Activity mActivity;
    /**
     * Stays null until setCamera is called; button taps do nothing until then.
     */
    private CameraDevice2 mCamera = null;
    private Handler mHandler = null;

    private LinearLayout mButtonsLayout = null;
    private Button mPropertiesBtn = null;
    private Button mTransferBtn = null;
    private Button mWhiteBalanceBtn = null;
    private Button mImageSizeBtn = null;
    private Button mHubBtn = null;

    private CrossLineView mCrossLineView = null;
    private ScaleBarView mScaleBarView = null;
    private DateView mDateView = null;
    /**
     * Zero until setPreviewSize is called; drawOverlays adds nothing while either value is zero.
     */
    private int mPreviewWidth = 0;
    private int mPreviewHeight = 0;

    public CameraOverlayController(Activity activity) {
        mActivity = activity;
    }

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void setCamera(CameraDevice2 camera) {
        mCamera = camera;
        // Returns early if the buttons are not built yet; initImageSettingButtons calls it again
        // once they exist.
        updateButtonsForCamera();
    }

    /** Adds the setting buttons at the right edge of the given screen. */
    public void initImageSettingButtons(View root) {
        mButtonsLayout = new LinearLayout(mActivity);
        mButtonsLayout.setOrientation(LinearLayout.VERTICAL);
        // addButton appends to mButtonsLayout, so the layout must exist before these calls; their
        // order is the top-to-bottom order on screen.
        mPropertiesBtn = addButton(R.string.overlay_properties, SettingsDialogLauncher.FLAG_SHOW_PREVIEW_PROPERTIES);
        mTransferBtn = addButton(R.string.overlay_transfer, SettingsDialogLauncher.FLAG_SHOW_IMAGE_TRANSFER);
        mWhiteBalanceBtn = addButton(R.string.overlay_white_balance, SettingsDialogLauncher.FLAG_SHOW_WHITE_BALANCE);
        mImageSizeBtn = addButton(R.string.overlay_image_size, SettingsDialogLauncher.FLAG_SHOW_IMAGE_SIZE);
        mHubBtn = addButton(R.string.overlay_hub, SettingsDialogLauncher.FLAG_SHOW_HUB_SETTING);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL);
        overlay(root).addView(mButtonsLayout, lp);
        updateButtonsForCamera();
    }

    private Button addButton(int label, final int flag) {
        Button button = new Button(mActivity);
        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCamera == null) {
                    return;
                }
                // A new launcher is built on each tap, so it uses the camera and handler that are
                // current at that moment.
                SettingsDialogLauncher launcher = new SettingsDialogLauncher(mActivity, mCamera);
                launcher.setHandler(mHandler);
                launcher.setShowFlag(flag);
                launcher.showDialog();
            }
        });
        mButtonsLayout.addView(button);
        return button;
    }

    /** Adds the cross line, scale bar and date overlays over the preview. */
    public void initRulerSettingBuilder(View root) {
        FrameLayout overlay = overlay(root);
        mCrossLineView = new CrossLineView(mActivity);
        mScaleBarView = new ScaleBarView(mActivity);
        mDateView = new DateView(mActivity);
        // Inserting at indices 0 to 2 keeps the rulers below any button column already in the
        // overlay, because a FrameLayout draws lower indices first.
        overlay.addView(mCrossLineView, 0, matchParent());
        overlay.addView(mScaleBarView, 1, matchParent());
        overlay.addView(mDateView, 2, matchParent());
        applyRulerSettings();
    }

    private static FrameLayout.LayoutParams matchParent() {
        return new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /** The layer over the screen that holds what this class adds; made on first use. */
    private FrameLayout overlay(View root) {
        FrameLayout overlay = root.findViewById(R.id.camera_overlay);
        // When the layer is absent it is created and added to root, which must be a ViewGroup for
        // the cast below to succeed.
        if (overlay == null) {
            overlay = new FrameLayout(mActivity);
            // The id lets the other init method find this same layer instead of adding a second
            // one.
            overlay.setId(R.id.camera_overlay);
            ((ViewGroup) root).addView(overlay, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return overlay;
    }

    private void applyRulerSettings() {
        // All three ruler views are created together, so checking one shows whether the rulers
        // exist yet.
        if (mCrossLineView == null) {
            return;
        }
        mCrossLineView.setColor(RulerStore.getCrossLineColor(mActivity));
        mCrossLineView.setVisibility(RulerStore.isCrossLineVisible() ? View.VISIBLE : View.GONE);
        mScaleBarView.setColor(RulerStore.getScaleBarColor(mActivity));
        mScaleBarView.setLength(RulerStore.getScaleBarLength());
        mScaleBarView.setOrientation(RulerStore.getScaleBarOrientation());
        mScaleBarView.setLocation(RulerStore.getScaleBarPosition());
        mScaleBarView.setFontSize(RulerStore.getScaleBarFontSize());
        mScaleBarView.setVisibility(RulerStore.isScaleBarVisible() ? View.VISIBLE : View.GONE);
        mDateView.setVisibility(RulerStore.isDateWatermarkVisible() ? View.VISIBLE : View.GONE);
    }

    /** The preview's size on screen and the cross line's centre in it. */
    public void setPreviewSize(int width, int height, float centerX, float centerY) {
        // Stored even before the rulers exist, so drawOverlays can later tell whether a preview
        // size is known.
        mPreviewWidth = width;
        mPreviewHeight = height;
        if (mCrossLineView == null) {
            return;
        }
        mCrossLineView.setPreviewInfo(width, height, centerX, centerY);
        mScaleBarView.setPreviewSize(width, height);
        mDateView.setPreviewSize(width, height);
        // Rereads RulerStore, so a changed setting takes effect on the next size report.
        applyRulerSettings();
        mCrossLineView.invalidate();
        mScaleBarView.invalidate();
    }

    /** Micrometres per preview pixel on each axis, for the scale bar and the cross line labels. */
    public void setPreviewOffset(float umPerPixelX, float umPerPixelY) {
        if (mCrossLineView == null) {
            return;
        }
        mCrossLineView.setAdjustment(umPerPixelX, umPerPixelY);
        mScaleBarView.setAdjust(umPerPixelX, umPerPixelY);
        mCrossLineView.invalidate();
    }

    /** A copy of the picture with the overlays that are showing drawn at its size. */
    public Bitmap drawOverlays(Bitmap picture) {
        // Always a new mutable ARGB_8888 copy, so the caller's bitmap is left unchanged even when
        // no overlay is drawn.
        Bitmap result = picture.copy(Bitmap.Config.ARGB_8888, true);
        if (mCrossLineView == null || mPreviewWidth == 0 || mPreviewHeight == 0) {
            return result;
        }
        Canvas canvas = new Canvas(result);
        int width = result.getWidth();
        int height = result.getHeight();
        // Visibility is read from RulerStore, not from the views, and each mark is drawn at the
        // picture's width and height rather than at the preview's.
        if (RulerStore.isCrossLineVisible()) {
            mCrossLineView.drawCrossLine(canvas, width, height);
        }
        if (RulerStore.isScaleBarVisible()) {
            mScaleBarView.drawScale(canvas, width, height);
        }
        if (RulerStore.isDateWatermarkVisible()) {
            mDateView.drawDate(canvas, width, height);
        }
        return result;
    }

    public void enableButtons() {
        setButtonsEnabled(true);
    }

    public void disableButtons() {
        setButtonsEnabled(false);
    }

    private void setButtonsEnabled(boolean enabled) {
        if (mButtonsLayout == null) {
            return;
        }
        // Covers every child, including buttons hidden by updateButtonsForCamera.
        for (int i = 0; i < mButtonsLayout.getChildCount(); i++) {
            mButtonsLayout.getChildAt(i).setEnabled(enabled);
        }
    }

    public void hide() {
        if (mButtonsLayout != null) {
            mButtonsLayout.setVisibility(View.GONE);
        }
    }

    /** Shows or hides the buttons together with the screen's bars. */
    public void refreshImageSettingButtons() {
        if (mButtonsLayout != null) {
            // Each call flips the column between visible and gone, whatever hide() did before.
            mButtonsLayout.setVisibility(mButtonsLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Offers only the dialogs the camera has: white balance for Wi-Fi, hub and Touptek cameras,
     * image size for USB and UVC cameras; the hub button shows whether the hub is on.
     */
    public void updateButtonsForCamera() {
        if (mButtonsLayout == null || mCamera == null) {
            return;
        }
        // A UvcCamera shows properties and image size and hides white balance. A TouptekCamera
        // shows properties and white balance and hides image size. Any other type hides all three.
        // Transfer and hub are never hidden here.
        boolean local = mCamera instanceof UsbCamera || mCamera instanceof UvcCamera;
        boolean whiteBalance = mCamera instanceof MicroscopeCamera || mCamera instanceof ParamCamera
                || mCamera instanceof TouptekCamera;
        mPropertiesBtn.setVisibility(local || whiteBalance ? View.VISIBLE : View.GONE);
        mWhiteBalanceBtn.setVisibility(whiteBalance ? View.VISIBLE : View.GONE);
        mImageSizeBtn.setVisibility(local ? View.VISIBLE : View.GONE);
        // For cameras that are not USB or UVC, the hub button is always deselected, whatever
        // isStreaming would report.
        mHubBtn.setSelected(local && mCamera.isStreaming());
    }
}
