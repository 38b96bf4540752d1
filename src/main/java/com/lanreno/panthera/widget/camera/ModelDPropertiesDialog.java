/*
 * Properties dialog for UVC cameras that reads each image setting from the UvcCamera's controller,
 * shows it on a fixed 0–100 slider and records the same values as a default CameraSettings
 * snapshot of the USB type. Slider moves are mapped by view id to a CameraParam and sent through
 * the base class's applyCameraValue. The auto exposure and auto white balance boxes go through the
 * base class listeners, using AutoExposure and AutoWB. The factory picks this class for UvcCamera
 * instances that match none of the types it tests first, and the cast in loadParams relies on
 * that.
 */
package com.lanreno.panthera.widget.camera;

import android.content.Context;

import com.lanreno.camera.CameraDevice2;
import com.lanreno.camera.CameraParam;
import com.lanreno.camera.capture.UvcCamera;
import com.lanreno.camera.capture.UvcCameraController;
import com.lanreno.panthera.R;
import com.lanreno.panthera.camera.CameraSettings;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.SeekParams;

public class ModelDPropertiesDialog extends PropertiesDialog {

    public ModelDPropertiesDialog(Context context, CameraDevice2 cameraDevice) {
        super(context, cameraDevice);
    }

    @Override
    protected void initSliders() {
        // zM calls this after bindListeners, so every setChecked and setProgress in loadParams
        // runs with the listeners already attached.
        loadParams();
    }

    @Override
    protected CameraParam getExposureParam() {
        return CameraParam.AutoExposure;
    }

    @Override
    protected CameraParam getWbParam() {
        return CameraParam.AutoWB;
    }

    private void loadParams() {
        // A camera that is not a UvcCamera makes this cast throw ClassCastException.
        UvcCameraController camera = ((UvcCamera) mCamera).getCameraManager();

        CameraSettings camera2Property = new CameraSettings();
        // CompoundButton fires its listener only when the checked state changes, so checking an
        // unchecked box here sends 1 with AutoExposure and hides the exposure slider.
        boolean isAutoExposure = camera.isAutoExposure();
        camera2Property.setBExposure(isAutoExposure ? 1 : 0);
        autoExposureCb.setChecked(isAutoExposure);

        int exposure = camera.getExposure();
        camera2Property.setExposure(exposure);
        // Every slider in this dialog uses the same 0–100 range, and the camera reading is placed
        // on it as read, with no rescaling.
        exposureSeekBar.setMin(0f);
        exposureSeekBar.setMax(100f);
        exposureSeekBar.setProgress(exposure);

        boolean isAutoWhiteBalance = camera.isAutoWhiteBalance();
        camera2Property.setBWhiteBalance(isAutoWhiteBalance ? 1 : 0);
        // As with exposure, a changed state here reaches the base listener, which sends the flag
        // with AutoWB.
        autoWhiteBalanceCb.setChecked(isAutoWhiteBalance);
        // The white balance slider is loaded from the white balance temperature and written back as
        // WBCommand in onSeeking.
        int whiteBalance = camera.getWhiteBalance();
        camera2Property.setWhiteBalance(whiteBalance);
        whiteBalanceSeekBar.setMin(0f);
        whiteBalanceSeekBar.setMax(100f);
        whiteBalanceSeekBar.setProgress(whiteBalance);
        int brightNess = camera.getBrightness();
        brightnessSeekBar.setMin(0f);
        brightnessSeekBar.setMax(100f);
        brightnessSeekBar.setProgress(brightNess);
        camera2Property.setBrightness(brightNess);

        int contrast = camera.getContrast();
        contrastSeekBar.setMin(0f);
        contrastSeekBar.setMax(100f);
        contrastSeekBar.setProgress(contrast);
        camera2Property.setContrast(contrast);

        int saturation = camera.getSaturation();
        saturationSeekBar.setMin(0f);
        saturationSeekBar.setMax(100f);
        saturationSeekBar.setProgress(saturation);
        camera2Property.setSaturation(saturation);

        int hue = camera.getHue();
        hueSeekBar.setMin(0f);
        hueSeekBar.setMax(100f);
        hueSeekBar.setProgress(hue);
        camera2Property.setHue(hue);

        int gamma = camera.getGamma();
        gammaSeekBar.setMin(0f);
        gammaSeekBar.setMax(100f);
        gammaSeekBar.setProgress(gamma);
        camera2Property.setGamma(gamma);

        int sharpness = camera.getSharpness();
        sharpnessSeekBar.setMin(0f);
        sharpnessSeekBar.setMax(100f);
        sharpnessSeekBar.setProgress(sharpness);
        camera2Property.setSharpness(sharpness);
        // This type must stay equal to getCameraType so the default snapshot belongs to the
        // same type.
        camera2Property.setType(CameraSettings.TYPE_USB_CAMERA);

        // A fresh snapshot goes to the store's addDefault each time the sliders are initialised,
        // so it reflects the camera values at the moment the dialog opened.
        saveProperties(camera2Property);
    }

    @Override
    public void onSeeking(SeekParams seekParams) {
        IndicatorSeekBar indicatorSeekBar = seekParams.seekBar;
        int value = seekParams.progress;
        CameraParam paramType = null;
        // Sliders not listed here, such as gamma offset, the red, green and blue gains and 3D NR,
        // leave paramType null.
        switch (indicatorSeekBar.getId()) {
            case R.id.seekbar_brightness:
                paramType = CameraParam.Brightness;
                break;
            case R.id.seekbar_contrast:
                paramType = CameraParam.Contrast;
                break;
            case R.id.seekbar_saturation:
                paramType = CameraParam.Saturation;
                break;
            case R.id.seekbar_hue:
                paramType = CameraParam.Hue;
                break;
            case R.id.seekbar_gamma:
                paramType = CameraParam.Gamma;
                break;
            case R.id.seekbar_sharpness:
                paramType = CameraParam.Sharpness;
                break;
            case R.id.seekbar_exposure:
                paramType = CameraParam.Exposure;
                break;
            case R.id.seekbar_white_balance:
                paramType = CameraParam.WBCommand;
                break;
            default:
                break;
        }
        // With a null paramType, applyCameraValue sends nothing, so an unmapped slider moves
        // without reaching the camera.
        applyCameraValue(value, paramType);
    }

    @Override
    protected boolean supportsWbAuto() {
        // Returning true lets the auto white balance box hide and show the white balance slider as
        // well as send its flag.
        return true;
    }

    @Override
    protected int getCameraType() {
        // Saved presets and the preset list in reset are filtered by this type.
        return CameraSettings.TYPE_USB_CAMERA;
    }
}
