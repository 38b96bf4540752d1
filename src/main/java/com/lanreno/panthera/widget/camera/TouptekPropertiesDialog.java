/*
 * Properties dialog for Touptek cameras that reads and writes each slider through the TpLib
 * singleton rather than mCamera. loadParams takes each control's minimum, maximum and current
 * value from a TpLib parameter, so slider ranges follow the library instead of a fixed scale.
 * onSeeking maps the slider's view id back to the same parameter id and calls SetValue. The auto
 * checkboxes still go through the base listener, which sends TOUPTEK_AutoExposure or TOUPTEK_AWB
 * via mCamera.
 */
package com.lanreno.panthera.widget.camera;

import android.content.Context;

import com.lanreno.camera.CameraDevice2;
import com.lanreno.camera.CameraParam;
import com.lanreno.camera.touptek.TouptekCamera;
import com.lanreno.camera.touptek.TpLib;
import com.lanreno.panthera.R;
import com.lanreno.panthera.camera.CameraSettings;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.SeekParams;

public class TouptekPropertiesDialog extends PropertiesDialog {

    public TouptekPropertiesDialog(Context context, CameraDevice2 cameraDevice) {
        super(context, cameraDevice);
    }

    @Override
    protected void initSliders() {
        loadParams();
    }

    @Override
    protected CameraParam getExposureParam() {
        return CameraParam.TOUPTEK_AutoExposure;
    }

    @Override
    protected CameraParam getWbParam() {
        return CameraParam.TOUPTEK_AWB;
    }

    private void loadParams() {
        com.lanreno.camera.touptek.TpParam touptekParam;

        TouptekCamera camera = (TouptekCamera) mCamera;

        // Numbers are TpLib parameter ids.
        TpLib tpLib = TpLib.getInstance();
        touptekParam = tpLib.getParam(11);
        // Any current value other than 1 leaves the box unchecked; a state change fires the base
        // listener, which writes through mCamera.setParameter, not TpLib.
        autoExposureCb.setChecked(touptekParam.icurValue == 1 ? true : false);
        touptekParam = tpLib.getParam(1);
        // Each slider takes its range from the parameter itself, so a parameter reporting imin 0
        // and imax 255 gets a 0–255 slider.
        exposureSeekBar.setMin(touptekParam.imin);
        exposureSeekBar.setMax(touptekParam.imax);
        // Exposure starts at the library's current value; the listener is already bound, so this
        // writes that same value back to the camera.
        exposureSeekBar.setProgress(touptekParam.icurValue);
        touptekParam = tpLib.getParam(12);
        autoWhiteBalanceCb.setChecked(touptekParam.icurValue == 1 ? true : false);
        touptekParam = tpLib.getParam(4);
        whiteBalanceSeekBar.setMin(touptekParam.imin);
        whiteBalanceSeekBar.setMax(touptekParam.imax);
        whiteBalanceSeekBar.setProgress(touptekParam.icurValue);

        // The ids read here must match those onSeeking writes: brightness 9, contrast 6,
        // saturation 8, hue 7, gamma 10 and sharpness 18, so a change to one belongs in both
        // places.
        touptekParam = tpLib.getParam(9);
        brightnessSeekBar.setMin(touptekParam.imin);
        brightnessSeekBar.setMax(touptekParam.imax);
        brightnessSeekBar.setProgress(touptekParam.icurValue);
        touptekParam = tpLib.getParam(6);
        contrastSeekBar.setMin(touptekParam.imin);
        contrastSeekBar.setMax(touptekParam.imax);
        contrastSeekBar.setProgress(touptekParam.icurValue);
        touptekParam = tpLib.getParam(8);
        saturationSeekBar.setMin(touptekParam.imin);
        saturationSeekBar.setMax(touptekParam.imax);
        saturationSeekBar.setProgress(touptekParam.icurValue);
        touptekParam = tpLib.getParam(7);
        hueSeekBar.setMin(touptekParam.imin);
        hueSeekBar.setMax(touptekParam.imax);
        hueSeekBar.setProgress(touptekParam.icurValue);
        touptekParam = tpLib.getParam(10);
        gammaSeekBar.setMin(touptekParam.imin);
        gammaSeekBar.setMax(touptekParam.imax);
        gammaSeekBar.setProgress(touptekParam.icurValue);
        touptekParam = tpLib.getParam(18);
        sharpnessSeekBar.setMin(touptekParam.imin);
        sharpnessSeekBar.setMax(touptekParam.imax);
        sharpnessSeekBar.setProgress(touptekParam.icurValue);
    }

    @Override
    public void onSeeking(SeekParams seekParams) {
        IndicatorSeekBar indicatorSeekBar = seekParams.seekBar;
        // The progress goes to TpLib unscaled, since the slider already uses the parameter's own
        // range.
        int value = seekParams.progress;
        int type = 0;
        // Exposure 1 and white balance 4 match the ids loaded for those sliders in loadParams.
        switch (indicatorSeekBar.getId()) {
            case R.id.seekbar_brightness:
                type = 9;
                break;
            case R.id.seekbar_contrast:
                type = 6;
                break;
            case R.id.seekbar_saturation:
                type = 8;
                break;
            case R.id.seekbar_hue:
                type = 7;
                break;
            case R.id.seekbar_gamma:
                type = 10;
                break;
            case R.id.seekbar_sharpness:
                type = 18;
                break;
            case R.id.seekbar_exposure:
                type = 1;
                break;
            case R.id.seekbar_white_balance:
                type = 4;
                break;
        }
        // Slider writes go straight to TpLib; applyCameraValue and mCamera are not involved.
        TpLib tpLib = TpLib.getInstance();
        tpLib.SetValue(type, value);
    }

    @Override
    protected boolean supportsWbAuto() {
        // Returning true lets the auto white balance box hide and show the white balance slider.
        return true;
    }

    @Override
    protected int getCameraType() {
        // The Touptek type keeps Touptek presets apart from other camera families in the store.
        return CameraSettings.TYPE_TOUPTEK_CAMERA;
    }
}
