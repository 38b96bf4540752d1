/*
 * Base dialog for live camera image settings shared by each camera-specific subclass. zL inflates
 * the layout, binds the sliders and checkboxes to fields and wires the save, cancel, reset and
 * white balance buttons. zM then attaches listeners and calls the subclass's initSliders to load
 * the current values. Slider moves go to the subclass's onSeeking, and the auto checkboxes send 1
 * or 0 through applyCameraValue with the parameter each subclass names. Named presets are kept per
 * camera type in a ProfileStore that is opened in the constructor and closed in onStop.
 */
package com.lanreno.panthera.widget.camera;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.lanreno.camera.CameraDevice2;
import com.lanreno.camera.CameraParam;
import com.lanreno.panthera.R;
import com.lanreno.panthera.camera.CameraSettings;
import com.lanreno.panthera.config.CameraPropertiesStore;
import com.lanreno.panthera.database.ProfileStore;
import com.lanreno.panthera.helper.FeatureFlags;
import com.lanreno.panthera.widget.InputDialog;
import com.lanreno.panthera.widget.ListDialog;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.ArrayList;
import java.util.List;

public abstract class PropertiesDialog extends com.flyco.dialog.d.a.a_2<PropertiesDialog>
        implements OnSeekChangeListener {
    // Camera property.
    protected LinearLayout contrastLayout = null, hueLayout = null, redGainLayout = null,
            greenGainLayout = null, blueGainLayout = null, m3dnrLayout = null, wbLayout = null,
            wbActionLayout = null;
    protected CheckBox autoExposureCb = null;
    protected IndicatorSeekBar exposureSeekBar = null;
    protected CheckBox autoWhiteBalanceCb = null;
    protected IndicatorSeekBar whiteBalanceSeekBar = null;
    protected IndicatorSeekBar brightnessSeekBar = null, contrastSeekBar = null, saturationSeekBar = null,
            hueSeekBar = null, gammaSeekBar = null, gammaOffsetSeekBar = null, sharpnessSeekBar = null,
    redGainSeekBar = null, greenGainSeekBar = null, blueGainSeekBar = null, m3dnrSeekBar = null;

    /**
     * Subclasses cast this to their own camera class, so it must match the subclass the factory
     * picked.
     */
    protected CameraDevice2 mCamera = null;
    /**
     * save, reset, quit and saveProperties all use this store, which lives from the constructor
     * until onStop.
     */
    private ProfileStore mCameraPropertyDb = null;

    public PropertiesDialog(Context context, CameraDevice2 camera) {
        super(context);
        mCamera = camera;
        mCameraPropertyDb = new ProfileStore();
    }

    @Override
    public View zL() {
        H(0.5f);
        View propertyView = View.inflate(mContext, R.layout.dialog_preview_properties, null);
        propertyView.setBackground(com.flyco.dialog.c.a_2.e(
                ContextCompat.getColor(mContext, R.color.transparent_black), I(5f)));

        contrastLayout = propertyView.findViewById(R.id.layout_contrast);
        hueLayout = propertyView.findViewById(R.id.layout_hue);
        redGainLayout = propertyView.findViewById(R.id.layout_red_gain);
        greenGainLayout = propertyView.findViewById(R.id.layout_green_gain);
        blueGainLayout = propertyView.findViewById(R.id.layout_blue_gain);
        m3dnrLayout = propertyView.findViewById(R.id.layout_3d_nr);
        wbLayout = propertyView.findViewById(R.id.layout_wb);
        wbActionLayout = propertyView.findViewById(R.id.layout_wb_action);

        autoExposureCb = (CheckBox) propertyView.findViewById(R.id.cb_exposure);
        autoWhiteBalanceCb = (CheckBox) propertyView.findViewById(R.id.cb_white_balance);

        whiteBalanceSeekBar = (IndicatorSeekBar) propertyView.findViewById(R.id.seekbar_white_balance);
        brightnessSeekBar = (IndicatorSeekBar) propertyView.findViewById(R.id.seekbar_brightness);
        contrastSeekBar = (IndicatorSeekBar) propertyView.findViewById(R.id.seekbar_contrast);
        saturationSeekBar = (IndicatorSeekBar) propertyView.findViewById(R.id.seekbar_saturation);
        hueSeekBar = (IndicatorSeekBar) propertyView.findViewById(R.id.seekbar_hue);
        gammaSeekBar = (IndicatorSeekBar) propertyView.findViewById(R.id.seekbar_gamma);
        gammaOffsetSeekBar = (IndicatorSeekBar) propertyView.findViewById(R.id.seekbar_gamma_offset);
        sharpnessSeekBar = (IndicatorSeekBar) propertyView.findViewById(R.id.seekbar_sharpness);
        exposureSeekBar = (IndicatorSeekBar) propertyView.findViewById(R.id.seekbar_exposure);

        redGainSeekBar = (IndicatorSeekBar) propertyView.findViewById(R.id.seekbar_red_gain);
        greenGainSeekBar = (IndicatorSeekBar) propertyView.findViewById(R.id.seekbar_green_gain);
        blueGainSeekBar = (IndicatorSeekBar) propertyView.findViewById(R.id.seekbar_blue_gain);
        m3dnrSeekBar = (IndicatorSeekBar) propertyView.findViewById(R.id.seekbar_3dnr);

        // GONE removes the whole hue row from the layout, so it also takes no space.
        if (!isHueSupported()) {
            propertyView.findViewById(R.id.layout_hue).setVisibility(View.GONE);
        }

        // Cancel does not close anything here: quit pushes the store's current preset back into
        // the controls, and reset opens the list of saved presets rather than restoring fixed
        // defaults.
        propertyView.findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        propertyView.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quit();
            }
        });
        propertyView.findViewById(R.id.reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reset();
            }
        });
        // Both white balance buttons call hooks that are empty in this class, so they do nothing
        // unless a subclass overrides them.
        propertyView.findViewById(R.id.wb_calc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWbCalc();
            }
        });
        propertyView.findViewById(R.id.wb_adjust).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onWbAdjust();
            }
        });

        return propertyView;
    }

    @Override
    public void zM() {
        // Listeners go on before initSliders, so values set while loading reach the same handlers
        // as user changes. Both calls need the fields assigned in zL and would fail on the
        // still-null controls if run first.
        bindListeners();
        initSliders();
    }

    /**
     * Hook for the white balance calculate button; subclasses override it to act.
     */
    protected void onWbCalc() {
    }

    protected void onWbAdjust() {
    }

    @Override
    protected void onStop() {
        // The store is opened once, in the constructor, and is closed here before the base class
        // stops.
        mCameraPropertyDb.close();
        super.onStop();
    }

    private void bindListeners() {
        // One listener serves all thirteen sliders; subclasses tell them apart by view id in
        // onSeeking.
        brightnessSeekBar.setOnSeekChangeListener(this);
        contrastSeekBar.setOnSeekChangeListener(this);
        saturationSeekBar.setOnSeekChangeListener(this);
        hueSeekBar.setOnSeekChangeListener(this);
        gammaSeekBar.setOnSeekChangeListener(this);
        gammaOffsetSeekBar.setOnSeekChangeListener(this);
        sharpnessSeekBar.setOnSeekChangeListener(this);
        exposureSeekBar.setOnSeekChangeListener(this);
        whiteBalanceSeekBar.setOnSeekChangeListener(this);

        redGainSeekBar.setOnSeekChangeListener(this);
        greenGainSeekBar.setOnSeekChangeListener(this);
        blueGainSeekBar.setOnSeekChangeListener(this);
        m3dnrSeekBar.setOnSeekChangeListener(this);

        autoExposureCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Auto mode hides the manual slider, but the value is sent either way: unchecking
                // sends 0 with getExposureParam and shows the slider again.
                if (isChecked) {
                    exposureSeekBar.setVisibility(View.GONE);
                } else {
                    exposureSeekBar.setVisibility(View.VISIBLE);
                }
                int value = isChecked ? 1 : 0;
                applyCameraValue(value, getExposureParam());
            }
        });

        autoWhiteBalanceCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the slider's visibility depends on supportsWbAuto; the 1 or 0 below is sent
                // whatever it returns.
                if (supportsWbAuto()) {
                    if (isChecked) {
                        whiteBalanceSeekBar.setVisibility(View.GONE);
                    } else {
                        whiteBalanceSeekBar.setVisibility(View.VISIBLE);
                    }
                }
                int value = isChecked ? 1 : 0;
                applyCameraValue(value, getWbParam());
            }
        });
    }

    @Override
    public void a(IndicatorSeekBar seekBar) {

    }

    @Override
    public void onSeeking(SeekParams seekParams) {
        // override in the subclasses
    }

    @Override
    public void b(IndicatorSeekBar seekBar) {

    }

    protected abstract boolean supportsWbAuto();

    protected abstract CameraParam getExposureParam();

    protected abstract CameraParam getWbParam();

    /**
     * A null parameter is skipped, which lets onSeeking pass null for sliders the camera has no
     * mapping for.
     */
    void applyCameraValue(int value, CameraParam param) {
        if (param != null) {
            mCamera.setParameter(value, param);
        }
    }

    void saveProperties(CameraSettings camera2Property) {
        // Stores the snapshot with addDefault, unlike save, which stores it under a name the user
        // types.
        mCameraPropertyDb.addDefault(camera2Property);
    }

    private void applyProperties(CameraSettings camera2Property) {
        // Only the controls are set from the snapshot. A checkbox whose state changes fires its
        // listener and so sends the auto flag to the camera. Gamma offset, the gains and 3D NR are
        // not part of the snapshot and keep their values.
        brightnessSeekBar.setProgress(camera2Property.getBrightness());
        contrastSeekBar.setProgress(camera2Property.getContrast());
        gammaSeekBar.setProgress(camera2Property.getGamma());
        sharpnessSeekBar.setProgress(camera2Property.getSharpness());
        saturationSeekBar.setProgress(camera2Property.getSaturation());
        hueSeekBar.setProgress(camera2Property.getHue());
        // Any stored value other than 1 leaves the box unchecked.
        autoExposureCb.setChecked(camera2Property.getBExposure() == 1);
        exposureSeekBar.setProgress(camera2Property.getExposure());
        autoWhiteBalanceCb.setChecked(camera2Property.getBWhiteBalance() == 1);
        whiteBalanceSeekBar.setProgress(camera2Property.getWhiteBalance());
    }

    private void save() {
        // The snapshot is taken from the controls' current positions, not read back from the
        // camera.
        final CameraSettings camera2Property = new CameraSettings();
        camera2Property.setBrightness(brightnessSeekBar.getProgress());
        camera2Property.setContrast(contrastSeekBar.getProgress());
        camera2Property.setExposure(exposureSeekBar.getProgress());
        camera2Property.setGamma(gammaSeekBar.getProgress());
        camera2Property.setHue(hueSeekBar.getProgress());
        camera2Property.setSaturation(saturationSeekBar.getProgress());
        camera2Property.setBExposure(autoExposureCb.isChecked() ? 1 : 0);
        camera2Property.setSharpness(sharpnessSeekBar.getProgress());
        camera2Property.setBWhiteBalance(autoWhiteBalanceCb.isChecked() ? 1 : 0);
        camera2Property.setWhiteBalance(whiteBalanceSeekBar.getProgress());
        // Tagging the snapshot with getCameraType keeps it in this camera family's list in reset.
        camera2Property.setType(this.getCameraType());

        final InputDialog dialog = new InputDialog(
                mContext, new InputDialog.OnConfirmListener() {
            @Override
            public boolean validate(String content) {
                // An empty name is rejected, and the remembered preset name changes only when
                // addIfAbsent reports success; the result is handed back to InputDialog either
                // way.
                if (!TextUtils.isEmpty(content)) {
                    boolean success = mCameraPropertyDb.addIfAbsent(content, camera2Property);
                    if (success) {
                        CameraPropertiesStore.setCameraPropertiesName(content);
                    }
                    return success;
                } else {
                    return false;
                }
            }
        });
        dialog.setDescription(mContext.getString(R.string.preview_properties_saved_name));
        dialog.show();
    }

    protected abstract int getCameraType();

    private void reset() {
        List<String> names = new ArrayList<String>();
        // Only presets tagged with this dialog's camera type are offered.
        names = mCameraPropertyDb.getNamesByType(getCameraType());
        ListDialog dialog = new ListDialog(mContext, names);
        dialog.setTitle(mContext.getString(R.string.preview_properties_saved_list));
        // The list opens with the remembered preset name selected.
        dialog.setSelectedItem(CameraPropertiesStore.getCameraPropertiesName());
        dialog.setCallback(new ListDialog.OnItemActionListener() {
            @Override
            public boolean onDeleteItem(int position, String name) {
                // The store's delete result is passed back to ListDialog.
                return mCameraPropertyDb.deleteByName(name);
            }

            @Override
            public void onItemClick(int position, String name) {
                // The remembered name is updated before the preset's values are pushed into the
                // controls.
                CameraPropertiesStore.setCameraPropertiesName(name);
                CameraSettings age =
                        mCameraPropertyDb.findByName(name);
                applyProperties(age);
            }
        });
        dialog.show();
    }

    private void quit() {
        // When the store has no current preset, the controls are left as they are.
        CameraSettings age = mCameraPropertyDb.getCurrent();
        if (age != null) {
            applyProperties(age);
        }
    }

    /**
     * Called from zM once listeners are bound, so subclasses load values with handlers live.
     */
    protected abstract void initSliders();

    // Hue is hidden while one of these USB devices is attached.
    private boolean isHueSupported() {
        // The two id lists are checked in turn, and a match in either turns hue off; a device
        // found only in the second list passes the first check and then returns false at the
        // second.
        int[] noHueDeviceIds = new int[] {
                0x2757,
                0x1303
        };
        if (FeatureFlags.hasUsbDevice(mContext, noHueDeviceIds)) {
            return false;
        }
        int[] otherNoHueDeviceIds = new int[] {
                0x232f,
                0x0050
        };
        if (FeatureFlags.hasUsbDevice(mContext, otherNoHueDeviceIds)) {
            return false;
        }
        // Hue stays visible only when no id from either list is attached.
        return true;
    }
}
