/*
 * Connects the hub camera's image properties, identified by HUB_ CameraParam ids, to the controls
 * of WifiImageParamsController. It adds gamma offset, per-channel gains, 3D noise reduction and
 * colour-based white balance. toParams turns the camera's property map into a CameraSettings of
 * defaults while setting each control's range, position and visibility, and onSeeking maps bar ids
 * back to params for applyCameraValue. White balance can also be driven by onWbCalc, which
 * requests a calculation, and onWbAdjust, which opens a ColorPickerDialog2 whose colours are sent
 * as the WB value. whiteBalanceColor links these steps: buildHubSettings fills it and onWbAdjust
 * seeds the picker with it.
 */
package com.lanreno.panthera.widget.camera;

import android.content.Context;
import android.view.View;

import com.lanreno.camera.CameraDevice2;
import com.lanreno.camera.CameraParam;
import com.lanreno.camera.wifi.CameraModelC;
import com.lanreno.camera.wifi.CameraModelD;
import com.lanreno.camera.wifi.CameraProperty;
import com.lanreno.panthera.R;
import com.lanreno.panthera.camera.CameraSettings;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.SeekParams;

import java.util.Map;

public class HubCameraSettingsView extends WifiImageParamsController {
    /**
     * The last WB value read from the camera, used as the picker's starting colour in 0xRRGGBB
     * form. It stays white until a property map containing HUB_WB arrives.
     */
    private int whiteBalanceColor = 0xFFFFFF;

    public HubCameraSettingsView(Context context, CameraDevice2 camera) {
        super(context, camera);
    }

    @Override
    public void onSeeking(SeekParams v) {
        IndicatorSeekBar seekBar = v.seekBar;
        int progress = v.progress;
        CameraParam param = null;
        switch (seekBar.getId()) {
            case R.id.seekbar_brightness:
                param = CameraParam.HUB_Brightness;
                break;
            case R.id.seekbar_exposure:
                // the exposure seek bar shows the camera value divided by 100
                progress = progress * 100;
                // A bar position of 15 reaches the camera as 1500. Because progress is an int,
                // only whole bar units are sent.
                param = CameraParam.HUB_Exposure;
                break;
            case R.id.seekbar_contrast:
                param = CameraParam.HUB_Contrast;
                break;
            case R.id.seekbar_saturation:
                param = CameraParam.HUB_Saturation;
                break;
            case R.id.seekbar_sharpness:
                param = CameraParam.HUB_Sharpness;
                break;
            case R.id.seekbar_hue:
                param = CameraParam.HUB_Hue;
                break;
            case R.id.seekbar_gamma:
                param = CameraParam.HUB_Gamma;
                break;
            case R.id.seekbar_gamma_offset:
                param = CameraParam.HUB_Gamma_Offset;
                break;
            case R.id.seekbar_red_gain:
                param = CameraParam.HUB_RED_GAIN;
                break;
            case R.id.seekbar_green_gain:
                param = CameraParam.HUB_GREEN_GAIN;
                break;
            case R.id.seekbar_blue_gain:
                param = CameraParam.HUB_BLUE_GAIN;
                break;
            case R.id.seekbar_3dnr:
                param = CameraParam.HUB_3DNR;
                break;
            default:
                break;
        }
        // For a seek bar id not listed above, param stays null, which applyCameraValue ignores.
        applyCameraValue(progress, param);
    }

    @Override
    protected CameraSettings toParams(Map<String, CameraProperty> params) {
        return buildHubSettings(params);
    }

    @Override
    protected CameraParam getExposureParam() {
        return CameraParam.HUB_AutoExposure;
    }

    @Override
    protected CameraParam getWbParam() {
        return CameraParam.HUB_AutoWB;
    }

    /**
     * Brightness, saturation, sharpness and gamma are read without a presence check, so the map
     * must contain them. Most other properties are optional, and when one is missing its row is
     * hidden rather than its bar disabled as in the plain view. As there, the settings object
     * receives defaults while the bars show current values.
     */
    private CameraSettings buildHubSettings(Map<String, CameraProperty> params) {
        CameraSettings settings = new CameraSettings();
        CameraProperty brightness = params.get(CameraParam.HUB_Brightness.getId());
        settings.setBrightness(brightness.defaultVal);
        brightnessSeekBar.setMin(brightness.min);
        brightnessSeekBar.setMax(brightness.max);
        brightnessSeekBar.setProgress(brightness.value);
        CameraProperty contrast = params.get(CameraParam.HUB_Contrast.getId());
        if (contrast != null) {
            settings.setContrast(contrast.defaultVal);
            contrastSeekBar.setMin(contrast.min);
            contrastSeekBar.setMax(contrast.max);
            contrastSeekBar.setProgress(contrast.value);
            // Both branches set visibility, so a later call with a different map can show or hide
            // the row again.
            contrastLayout.setVisibility(View.VISIBLE);
        } else {
            contrastLayout.setVisibility(View.GONE);
        }
        CameraProperty saturation = params.get(CameraParam.HUB_Saturation.getId());
        settings.setSaturation(saturation.defaultVal);
        saturationSeekBar.setMin(saturation.min);
        saturationSeekBar.setMax(saturation.max);
        saturationSeekBar.setProgress(saturation.value);
        CameraProperty sharpness = params.get(CameraParam.HUB_Sharpness.getId());
        settings.setSharpness(sharpness.defaultVal);
        sharpnessSeekBar.setMin(sharpness.min);
        sharpnessSeekBar.setMax(sharpness.max);
        sharpnessSeekBar.setProgress(sharpness.value);
        CameraProperty hue = params.get(CameraParam.HUB_Hue.getId());
        if (hue != null) {
            settings.setHue(hue.defaultVal);
            hueSeekBar.setMin(hue.min);
            hueSeekBar.setMax(hue.max);
            hueSeekBar.setProgress(hue.value);
            hueLayout.setVisibility(View.VISIBLE);
        } else {
            hueLayout.setVisibility(View.GONE);
        }
        CameraProperty gamma = params.get(CameraParam.HUB_Gamma.getId());
        settings.setGamma(gamma.defaultVal);
        gammaSeekBar.setMin(gamma.min);
        gammaSeekBar.setMax(gamma.max);
        gammaSeekBar.setProgress(gamma.value);

        CameraProperty gammaOffset = params.get(CameraParam.HUB_Gamma_Offset.getId());
        if (gammaOffset != null) {
            settings.setGammaOffset(gammaOffset.defaultVal);
            gammaOffsetSeekBar.setMin(gammaOffset.min);
            gammaOffsetSeekBar.setMax(gammaOffset.max);
            gammaOffsetSeekBar.setProgress(gammaOffset.value);
            gammaOffsetSeekBar.setVisibility(View.VISIBLE);
        } else {
            gammaOffsetSeekBar.setVisibility(View.GONE);
        }
        CameraProperty autoExposure = params.get(CameraParam.HUB_AutoExposure.getId());
        if (autoExposure != null) {
            settings.setBExposure(autoExposure.defaultVal);
            // Only a reported value of exactly 1 counts as on.
            boolean check = autoExposure.value == 1;
            autoExposureCb.setChecked(check);
        }
        CameraProperty autoWB = params.get(CameraParam.HUB_AutoWB.getId());
        if (autoWB != null) {
            settings.setBWhiteBalance(autoWB.defaultVal);
            boolean check = autoWB.value == 1;
            autoWhiteBalanceCb.setChecked(check);
            // The WB bar shows only while auto WB is on, but the device type block below may
            // override this.
            whiteBalanceSeekBar.setVisibility(check ? View.VISIBLE : View.GONE);
        }
        CameraProperty wb = params.get(CameraParam.HUB_WB.getId());
        if (wb != null) {
            whiteBalanceSeekBar.setMin(wb.min);
            whiteBalanceSeekBar.setMax(wb.max);
            whiteBalanceSeekBar.setProgress(wb.value);
            // The WB value is kept as an int colour for onWbAdjust; the cast drops any fraction.
            whiteBalanceColor = (int) wb.value;
        }
        // device type 1 uses the white balance action buttons instead of the seek bar
        CameraProperty deviceType = params.get(CameraParam.HUB_DEVICE_TYPE.getId());
        // This block runs after the auto WB block, so when the device type is known it decides the
        // bar's visibility regardless of the check box.
        if (deviceType != null) {
            if (deviceType.value == 1.0f) {
                whiteBalanceSeekBar.setVisibility(View.GONE);
                wbActionLayout.setVisibility(View.VISIBLE);
            } else {
                whiteBalanceSeekBar.setVisibility(View.VISIBLE);
                wbActionLayout.setVisibility(View.GONE);
            }
        }
        CameraProperty exposure = params.get(CameraParam.HUB_Exposure.getId());
        if (exposure != null) {
            // Exposure uses the same divide-by-100 scale as onSeeking. A camera value of
            // 1500 appears as 15.0 on the bar.
            settings.setExposure(exposure.defaultVal / 100);
            exposureSeekBar.setMin(exposure.min / 100.0f);
            exposureSeekBar.setMax(exposure.max / 100.0f);
            exposureSeekBar.setProgress(exposure.value / 100.0f);
        }
        CameraProperty redGain = params.get(CameraParam.HUB_RED_GAIN.getId());
        if (redGain != null) {
            settings.setRedGain(redGain.defaultVal);
            redGainSeekBar.setMin(redGain.min);
            redGainSeekBar.setMax(redGain.max);
            redGainSeekBar.setProgress(redGain.value);
            redGainLayout.setVisibility(View.VISIBLE);
        } else {
            redGainLayout.setVisibility(View.GONE);
        }
        CameraProperty greenGain = params.get(CameraParam.HUB_GREEN_GAIN.getId());
        if (greenGain != null) {
            settings.setGreenGain(greenGain.defaultVal);
            greenGainSeekBar.setMin(greenGain.min);
            greenGainSeekBar.setMax(greenGain.max);
            greenGainSeekBar.setProgress(greenGain.value);
            greenGainLayout.setVisibility(View.VISIBLE);
        } else {
            greenGainLayout.setVisibility(View.GONE);
        }

        CameraProperty blueGain = params.get(CameraParam.HUB_BLUE_GAIN.getId());
        if (blueGain != null) {
            settings.setBlueGain(blueGain.defaultVal);
            blueGainSeekBar.setMin(blueGain.min);
            blueGainSeekBar.setMax(blueGain.max);
            blueGainSeekBar.setProgress(blueGain.value);
            blueGainLayout.setVisibility(View.VISIBLE);
        } else {
            blueGainLayout.setVisibility(View.GONE);
        }
        CameraProperty m3dnr = params.get(CameraParam.HUB_3DNR.getId());
        if (m3dnr != null) {
            settings.setM3dnrLevel(m3dnr.defaultVal);
            m3dnrSeekBar.setMin(m3dnr.min);
            m3dnrSeekBar.setMax(m3dnr.max);
            m3dnrSeekBar.setProgress(m3dnr.value);
            m3dnrLayout.setVisibility(View.VISIBLE);
        }
        // The white balance block stays visible only for CameraModelD and CameraModelC cameras.
        // Every other camera type hides it, whatever the property map holds.
        if (!(mCamera instanceof CameraModelD) && !(mCamera instanceof CameraModelC)) {
            wbLayout.setVisibility(View.GONE);
        }
        // Both settings views tag their settings with the Wi-Fi camera type.
        settings.setType(CameraSettings.TYPE_WIFI_CAMERA);
        return settings;
    }

    @Override
    protected void onWbCalc() {
        autoWhiteBalanceCb.setChecked(true);
        applyCameraValue(1, CameraParam.HUB_WB_CALC);
    }

    @Override
    protected void onWbAdjust() {
        if (autoWhiteBalanceCb.isChecked()) {
            ColorPickerDialog2 dialog = new ColorPickerDialog2(mContext, whiteBalanceColor);
            dialog.setCallback(new ColorPickerDialog2.ColorChangeCallback() {
                @Override
                public void onColorChanged(int color) {
                    applyCameraValue(color, CameraParam.HUB_WB);
                }
            });
            dialog.show();
        }
    }

    @Override
    protected boolean supportsWbAuto() {
        return false;
    }
}
