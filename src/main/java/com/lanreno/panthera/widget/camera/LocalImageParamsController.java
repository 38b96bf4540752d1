/*
 * Fills the image-parameter dialog from a USB camera and turns slider moves into camera parameter
 * writes. initSliders runs applyCameraParams, which casts mCamera to UsbCamera and reads auto
 * exposure, auto white balance and eight adjustable settings from its UsbCameraManager. For each
 * adjustable setting it sets the matching slider's range and position and copies the value into a
 * CameraSettings object, which is then handed to saveProperties. onSeeking maps the moved slider's
 * id to a CameraParam and passes it, with the slider's progress, to applyCameraValue.
 */
package com.lanreno.panthera.widget.camera;

import android.content.Context;

import com.lanreno.camera.CameraDevice2;
import com.lanreno.camera.CameraParam;
import com.lanreno.camera.capture.UsbCamera;
import com.lanreno.camera.capture.UsbCameraManager;
import com.lanreno.panthera.R;
import com.lanreno.panthera.camera.CameraSettings;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.SeekParams;

/**
 * Extends PropertiesDialog; the sliders, checkboxes, saveProperties and applyCameraValue used
 * below come from that base class.
 */
public class LocalImageParamsController extends PropertiesDialog {
    public LocalImageParamsController(Context context, CameraDevice2 camera) {
        super(context, camera);
    }

    @Override
    protected void initSliders() {
        applyCameraParams();
    }

    @Override
    protected boolean supportsWbAuto() {
        return true;
    }

    @Override
    protected CameraParam getExposureParam() {
        return CameraParam.AutoExposure;
    }

    @Override
    protected CameraParam getWbParam() {
        return CameraParam.AutoWB;
    }

    private void applyCameraParams() {
        // The cast assumes the dialog was built with a UsbCamera; any other CameraDevice2 makes
        // this line throw ClassCastException.
        UsbCameraManager manager = ((UsbCamera) mCamera).getUsbCameraManager();

        final CameraSettings params = new CameraSettings();

        boolean bExposure = manager.isAutoExposure();
        // The auto flags are stored as ints, 1 for on and 0 for off, while each checkbox takes the
        // boolean itself.
        params.setBExposure(bExposure ? 1 : 0);
        autoExposureCb.setChecked(bExposure);

        boolean awb = manager.isAutoWhiteBalance();
        params.setBWhiteBalance(awb ? 1 : 0);
        autoWhiteBalanceCb.setChecked(awb);

        // Each range query fills the minimum into valueList and the maximum into maxValueList
        int[] valueList = new int[1];
        // The same two one-element arrays are reused for every setting, so each range must be read
        // before the next query overwrites it.
        int[] maxValueList = new int[1];
        manager.getExposureRange(valueList, maxValueList);
        int exposure = manager.getExposure();
        params.setExposure(exposure);
        // Bounds are set before the progress so that the camera's current value lands on a slider
        // that already spans the camera's range. For example, an exposure of 300 goes onto a
        // slider set to 1 to 5000.
        exposureSeekBar.setMin(valueList[0]);
        exposureSeekBar.setMax(maxValueList[0]);
        exposureSeekBar.setProgress(exposure);

        manager.getBrightnessRange(valueList, maxValueList);
        int brightness = manager.getBrightness();
        brightnessSeekBar.setMin(valueList[0]);
        brightnessSeekBar.setMax(maxValueList[0]);
        brightnessSeekBar.setProgress(brightness);
        params.setBrightness(brightness);

        manager.getContrastRange(valueList, maxValueList);
        int contrast = manager.getContrast();
        contrastSeekBar.setMin(valueList[0]);
        contrastSeekBar.setMax(maxValueList[0]);
        contrastSeekBar.setProgress(contrast);
        params.setContrast(contrast);

        manager.getSaturationRange(valueList, maxValueList);
        int saturation = manager.getSaturation();
        saturationSeekBar.setMin(valueList[0]);
        saturationSeekBar.setMax(maxValueList[0]);
        saturationSeekBar.setProgress(saturation);
        params.setSaturation(saturation);

        manager.getHueRange(valueList, maxValueList);
        int hue = manager.getHue();
        hueSeekBar.setMin(valueList[0]);
        hueSeekBar.setMax(maxValueList[0]);
        hueSeekBar.setProgress(hue);
        params.setHue(hue);

        manager.getGammaRange(valueList, maxValueList);
        int gamma = manager.getGamma();
        gammaSeekBar.setMin(valueList[0]);
        gammaSeekBar.setMax(maxValueList[0]);
        gammaSeekBar.setProgress(gamma);
        params.setGamma(gamma);

        manager.getSharpnessRange(valueList, maxValueList);
        int sharpness = manager.getSharpness();
        sharpnessSeekBar.setMin(valueList[0]);
        sharpnessSeekBar.setMax(maxValueList[0]);
        sharpnessSeekBar.setProgress(sharpness);
        params.setSharpness(sharpness);

        manager.getWBRange(valueList, maxValueList);
        int wb = manager.getWB();
        whiteBalanceSeekBar.setMin(valueList[0]);
        whiteBalanceSeekBar.setMax(maxValueList[0]);
        whiteBalanceSeekBar.setProgress(wb);
        params.setWhiteBalance(wb);

        // TYPE_USB_CAMERA marks these settings as coming from the USB camera, matching getCameraType.
        params.setType(CameraSettings.TYPE_USB_CAMERA);
        // The snapshot holds every value just read from the camera, so saveProperties receives the
        // state the dialog opened with.
        saveProperties(params);
    }

    @Override
    public void onSeeking(SeekParams seekParams) {
        IndicatorSeekBar seekBar = seekParams.seekBar;
        int value = seekParams.progress;
        // An id not in the switch leaves param null, and that null is still passed to
        // applyCameraValue.
        CameraParam param = null;
        // Each slider holds the camera's own value within the camera's range, so its progress is
        // sent as it is.
        switch (seekBar.getId()) {
            case R.id.seekbar_exposure :
                param = CameraParam.Exposure;
                break;
            case R.id.seekbar_saturation :
                param = CameraParam.Saturation;
                break;
            case R.id.seekbar_hue :
                param = CameraParam.Hue;
                break;
            case R.id.seekbar_gamma :
                param = CameraParam.Gamma;
                break;
            case R.id.seekbar_brightness :
                param = CameraParam.Brightness;
                break;
            case R.id.seekbar_contrast :
                param = CameraParam.Contrast;
                break;
            case R.id.seekbar_sharpness :
                param = CameraParam.Sharpness;
                break;
            case R.id.seekbar_white_balance :
                // The white balance slider writes WBCommand, a different parameter from the AutoWB
                // returned by getWbParam.
                param = CameraParam.WBCommand;
                break;
            default:
                break;
        }

        // This runs from onSeeking, so every intermediate progress during a drag is sent, not only
        // the final value.
        applyCameraValue(value, param);
    }

    @Override
    protected int getCameraType() {
        return CameraSettings.TYPE_USB_CAMERA;
    }
}
