/*
 * Connects the generic Wi-Fi camera's image properties to the seek bars and check boxes inherited
 * from WifiImageParamsController. toParams passes the camera's property map to buildSettings. That
 * method sets each bar's range and position from the camera and collects each property's default
 * value in a CameraSettings object. Most properties the camera lacks leave their control disabled,
 * while a missing WBCommand hides the white balance block. Moving a bar goes through onSeeking,
 * which maps the bar's view id to a CameraParam and hands the value to applyCameraValue. Exposure
 * is the only control shown on a scaled axis.
 */
package com.lanreno.panthera.widget.camera;

import android.content.Context;
import android.view.View;

import com.lanreno.camera.CameraDevice2;
import com.lanreno.camera.CameraParam;
import com.lanreno.camera.wifi.CameraProperty;
import com.lanreno.panthera.R;
import com.lanreno.panthera.camera.CameraSettings;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.SeekParams;

import java.util.Map;

public class CameraSettingsView extends WifiImageParamsController {
    public CameraSettingsView(Context context, CameraDevice2 camera) {
        super(context, camera);
    }

    @Override
    public void onSeeking(SeekParams v) {
        IndicatorSeekBar seekBar = v.seekBar;
        // Progress arrives as an int, so for exposure only whole bar units reach the camera, each
        // worth 100 camera units.
        int progress = v.progress;
        CameraParam param = null;
        switch (seekBar.getId()) {
            case R.id.seekbar_brightness:
                param = CameraParam.Brightness;
                break;
            case R.id.seekbar_exposure:
                // the exposure seek bar shows the camera value divided by 100
                progress = progress * 100;
                // For example, a bar position of 15 is sent to the camera as 1500.
                param = CameraParam.Exposure;
                break;
            case R.id.seekbar_contrast:
                param = CameraParam.Contrast;
                break;
            case R.id.seekbar_saturation:
                param = CameraParam.Saturation;
                break;
            case R.id.seekbar_sharpness:
                param = CameraParam.Sharpness;
                break;
            case R.id.seekbar_hue:
                param = CameraParam.Hue;
                break;
            case R.id.seekbar_gamma:
                param = CameraParam.Gamma;
                break;
            default:
                break;
        }
        // For a seek bar id not listed above, param is null, which applyCameraValue ignores.
        applyCameraValue(progress, param);
    }

    @Override
    protected CameraSettings toParams(Map<String, CameraProperty> params) {
        return buildSettings(params);
    }

    @Override
    protected CameraParam getExposureParam() {
        return CameraParam.AutoExposure;
    }

    @Override
    protected CameraParam getWbParam() {
        return CameraParam.AutoWB;
    }

    /**
     * Each block looks up one property by its CameraParam id. If it is present, its default goes
     * into settings and the bar takes its min, max and current value. If it is absent, the bar
     * stays on screen but is disabled. The result therefore holds defaults, not the camera's
     * current values, and fields for missing properties keep whatever a new CameraSettings starts
     * with.
     */
    private CameraSettings buildSettings(Map<String, CameraProperty> params) {
        CameraSettings settings = new CameraSettings();
        CameraProperty brightness = params.get(CameraParam.Brightness.getId());
        if (brightness != null) {
            settings.setBrightness(brightness.defaultVal);
            // Range is set before progress, so the current value is placed against this property's
            // bounds rather than the bar's earlier ones.
            brightnessSeekBar.setMin(brightness.min);
            brightnessSeekBar.setMax(brightness.max);
            brightnessSeekBar.setProgress(brightness.value);
        } else {
            brightnessSeekBar.setEnabled(false);
        }
        CameraProperty contrast = params.get(CameraParam.Contrast.getId());
        if (contrast != null) {
            settings.setContrast(contrast.defaultVal);
            contrastSeekBar.setMin(contrast.min);
            contrastSeekBar.setMax(contrast.max);
            contrastSeekBar.setProgress(contrast.value);
        } else {
            contrastSeekBar.setEnabled(false);
        }
        CameraProperty saturation = params.get(CameraParam.Saturation.getId());
        if (saturation != null) {
            settings.setSaturation(saturation.defaultVal);
            saturationSeekBar.setMin(saturation.min);
            saturationSeekBar.setMax(saturation.max);
            saturationSeekBar.setProgress(saturation.value);
        } else {
            saturationSeekBar.setEnabled(false);
        }
        CameraProperty sharpness = params.get(CameraParam.Sharpness.getId());
        if (sharpness != null) {
            settings.setSharpness(sharpness.defaultVal);
            sharpnessSeekBar.setMin(sharpness.min);
            sharpnessSeekBar.setMax(sharpness.max);
            sharpnessSeekBar.setProgress(sharpness.value);
        } else {
            sharpnessSeekBar.setEnabled(false);
        }
        CameraProperty hue = params.get(CameraParam.Hue.getId());
        if (hue != null) {
            settings.setHue(hue.defaultVal);
            hueSeekBar.setMin(hue.min);
            hueSeekBar.setMax(hue.max);
            hueSeekBar.setProgress(hue.value);
        } else {
            hueSeekBar.setEnabled(false);
        }
        CameraProperty gamma = params.get(CameraParam.Gamma.getId());
        if (gamma != null) {
            settings.setGamma(gamma.defaultVal);
            gammaSeekBar.setMin(gamma.min);
            gammaSeekBar.setMax(gamma.max);
            gammaSeekBar.setProgress(gamma.value);
        } else {
            gammaSeekBar.setEnabled(false);
        }
        CameraProperty autoExposure = params.get(CameraParam.AutoExposure.getId());
        if (autoExposure != null) {
            settings.setBExposure(autoExposure.defaultVal);
            // Only a reported value of exactly 1 ticks the box; 0 or any other number leaves it
            // unchecked.
            boolean check = autoExposure.value == 1;
            autoExposureCb.setChecked(check);
        } else {
            autoExposureCb.setEnabled(false);
        }
        CameraProperty exposure = params.get(CameraParam.Exposure.getId());
        if (exposure != null) {
            // The stored default and the bar's min, max and progress all use the divided scale
            // that onSeeking multiplies back. A camera max of 10000 shows as 100.0 on the bar.
            settings.setExposure(exposure.defaultVal / 100);
            exposureSeekBar.setMin(exposure.min / 100.0f);
            exposureSeekBar.setMax(exposure.max / 100.0f);
            exposureSeekBar.setProgress(exposure.value / 100.0f);
        } else {
            exposureSeekBar.setEnabled(false);
        }
        // Only whether WBCommand is present matters here; its value is not read.
        CameraProperty wbCommand = params.get(CameraParam.WBCommand.getId());
        if (wbCommand == null) {
            wbLayout.setVisibility(View.GONE);
        }

        // Uses the same settings type as the hub view.
        settings.setType(CameraSettings.TYPE_WIFI_CAMERA);
        return settings;
    }

    @Override
    protected boolean supportsWbAuto() {
        return false;
    }
}
