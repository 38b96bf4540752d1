/*
 * Singleton hub that exposes the controls of a USB or UVC camera to connected image clients and
 * carries changes both ways. setCamera reads each control's range and current value from the
 * camera's manager and registers it under a fixed numeric id. setParameter reports local camera
 * changes to clients under the same ids, and applyParameter turns ids received from clients back
 * into setter calls on the camera. The three id tables must stay in step, and setCamera must run
 * after start, since addParameter drops entries while the dispatcher is stopped.
 */
package com.lanreno.camera.hub;

import com.lanreno.camera.CameraDevice2;
import com.lanreno.camera.CameraParam;
import com.lanreno.camera.capture.UsbCamera;
import com.lanreno.camera.capture.UsbCameraManager;
import com.lanreno.camera.capture.UvcCamera;
import com.lanreno.camera.capture.UvcCameraController;

/**
 * Implementation of {@link CameraHub}.
 *
 */
public class CameraParamHub extends CameraHubBase {

	private static volatile CameraParamHub mInstance = null;

	public static CameraParamHub getInstance() {
		if (mInstance == null) {
			synchronized (CameraParamHub.class) {
				if (mInstance == null) {
					mInstance = new CameraParamHub();
				}
			}
		}

		return mInstance;
	}

	/**
	 * Read by both client hooks without a null check, so a camera must be set before the server
	 * reports any client.
	 */
	private CameraDevice2 mCamera = null;

	private CameraParamHub() {
		super();
	}

	@Override
	public void setCamera(CameraDevice2 camera) {
		// Stored before the manager check, so the hooks still see this camera when the USB branch
		// returns early.
		mCamera = camera;

		if (camera instanceof UsbCamera) {

			UsbCameraManager mCameraManager = ((UsbCamera) camera)
					.getUsbCameraManager();

			if (mCameraManager == null) {
				return;
			}

			// One-element out parameters; each get...Range call overwrites them, which is why
			// every range is read just before its own addParameter.
			int[] min = new int[1];
			int[] max = new int[1];

			// parameter type: 1 = range, 2 = toggle
			mCameraManager.getExposureRange(min, max);
			int exposure = mCameraManager.getExposure();
			addParameter("Exposure (Absolute)", 0x1003,
					1, (float) min[0],
					(float) max[0], (float) exposure);

			mCameraManager.getBrightnessRange(min, max);
			int brightness = mCameraManager.getBrightness();
			addParameter("Brightness", 0x1005, 1,
					(float) min[0], (float) max[0], (float) brightness);

			mCameraManager.getContrastRange(min, max);
			int contrast = mCameraManager.getContrast();
			addParameter("Contrast", 0x100f, 1,
					(float) min[0], (float) max[0], (float) contrast);

			mCameraManager.getSaturationRange(min, max);
			int saturation = mCameraManager.getSaturation();
			addParameter("Saturation", 0x1010,
					1, (float) min[0],
					(float) max[0], (float) saturation);

			mCameraManager.getHueRange(min, max);
			int hue = mCameraManager.getHue();
			addParameter("Hue", 0x100e, 1,
					(float) min[0], (float) max[0], (float) hue);

			mCameraManager.getGammaRange(min, max);
			int gamma = mCameraManager.getGamma();
			addParameter("Gamma", 0x1008, 1,
					(float) min[0], (float) max[0], (float) gamma);

			mCameraManager.getSharpnessRange(min, max);
			int sharpness = mCameraManager.getSharpness();
			addParameter("Sharpness", 0x1011,
					1, (float) min[0],
					(float) max[0], (float) sharpness);

			mCameraManager.getWBRange(min, max);
			int wb = mCameraManager.getWB();
			addParameter("Whitebalance", 0x100B,
					1, (float) min[0],
					(float) max[0], (float) wb);

			// Toggle entries reuse the white balance limits still held in the arrays; their value
			// is 1 for on and 0 for off.
			int isAutoWB = mCameraManager.isAutoWhiteBalance() ? 1 : 0;
			addParameter("Auto_Whitebalance", 0x1012,
					2, (float) min[0],
					(float) max[0], (float) isAutoWB);

			int isAutoExp = mCameraManager.isAutoExposure() ? 1 : 0;

			addParameter("Exposure, Auto", 0x1002,
					2, (float) min[0],
					(float) max[0], (float) isAutoExp);

			mCameraManager.getGainRange(min, max);
			int gain = mCameraManager.getGain();
			addParameter("Gain", 0x1004, 1,
					(float) min[0], (float) max[0], (float) gain);

		} else if (camera instanceof UvcCamera) {

			UvcCameraController uvcCameraManager = ((UvcCamera) camera)
					.getCameraManager();

			// UVC controls are all registered on a fixed 0 to 100 scale instead of limits read
			// from the device.
			int min = 0;
			int max = 100;

			int brightness = uvcCameraManager.getBrightness();
			addParameter("Brightness", 0x1005, 1,
					(float) min, (float) max, (float) brightness);

			int contrast = uvcCameraManager.getContrast();
			addParameter("Contrast", 0x100f, 1,
					(float) min, (float) max, (float) contrast);

			int saturation = uvcCameraManager.getSaturation();
			addParameter("Saturation", 0x1010,
					1, (float) min, (float) max,
					(float) saturation);

			int hue = uvcCameraManager.getHue();
			addParameter("Hue", 0x100e, 1,
					(float) min, (float) max, (float) hue);

			int gamma = uvcCameraManager.getGamma();
			addParameter("Gamma", 0x1008, 1,
					(float) min, (float) max, (float) gamma);

			int sharpness = uvcCameraManager.getSharpness();
			addParameter("Sharpness", 0x1011,
					1, (float) min, (float) max,
					(float) sharpness);

			int wb = uvcCameraManager.getWhiteBalance();
			addParameter("Whitebalance", 0x100B,
					1, (float) min, (float) max,
					(float) wb);

			int isAutoWB = uvcCameraManager.isAutoWhiteBalance() ? 1 : 0;
			addParameter("Auto_Whitebalance", 0x1012,
					2, (float) min, (float) max,
					(float) isAutoWB);

			int gain = uvcCameraManager.getGain();
			addParameter("Gain", 0x1004, 1,
					(float) min, (float) max, (float) gain);

			int exposure = uvcCameraManager.getExposure();
			addParameter("Exposure (Absolute)", 0x1003,
					1, (float) min, (float) max,
					(float) exposure);

			int isAutoExp = uvcCameraManager.isAutoExposure() ? 1 : 0;
			addParameter("Exposure, Auto", 0x1002,
					2, (float) min, (float) max,
					(float) isAutoExp);

		}
	}

	@Override
	public void setParameter(float value, Object command) {
		// Commands of any other type, and enum values without a case, are ignored.
		if (command instanceof CameraParam) {
			CameraParam param = (CameraParam) command;

			// Each case uses the same id that setCamera registered for that control, so clients
			// update the matching entry; the update is dropped while the dispatcher is stopped.
			switch (param) {

			case WBCommand:
				updateParameter(0x100B, value);
				break;
			case Brightness:
				updateParameter(0x1005, value);
				break;
			case Contrast:
				updateParameter(0x100f, value);
				break;
			case Saturation:
				updateParameter(0x1010, value);
				break;
			case Hue:
				updateParameter(0x100e, value);
				break;
			case Sharpness:
				updateParameter(0x1011, value);
				break;
			case Gamma:
				updateParameter(0x1008, value);
				break;
			case AutoWB:
				updateParameter(0x1012, value);
				break;
			case Gain:
				updateParameter(0x1004, value);
				break;
			case AutoExposure:
				updateParameter(0x1002, value);
				break;
			case Exposure:
				updateParameter(0x1003, value);
				break;
			default:
				break;
			}

		}
	}

	@Override
	protected void onClientConnected() {
		mCamera.captureBitmap(null);
	}

	@Override
	protected void applyParameter(int id, float value) {

		// Any camera that is not a UsbCamera is cast to UvcCamera below, so only these two types
		// may be set.
		if (mCamera instanceof UsbCamera) {
			UsbCameraManager usbCameraManager = ((UsbCamera) mCamera)
					.getUsbCameraManager();
			switch (id) {
			case 0x1005:
				usbCameraManager.setBrightness((int) value);
				break;
			case 0x100f:
				usbCameraManager.setContrast((int) value);
				break;
			case 0x1010:
				usbCameraManager.setSaturation((int) value);
				break;
			case 0x100e:
				usbCameraManager.setHue((int) value);
				break;
			case 0x1008:
				usbCameraManager.setGamma((int) value);
				break;
			case 0x100B:
				usbCameraManager.setWB((int) value);
				break;
			case 0x1012:
				// Toggle values arrive as floats and only exactly 1 turns the feature on; 0, 0.5
				// and 2 all turn it off.
				usbCameraManager.setAutoWhiteBalance(value == 1 ? true : false);
				break;
			case 0x1004:
				usbCameraManager.setGain((int) value);
				break;
			case 0x1003:
				usbCameraManager.setExposure((int) value);
				break;
			case 0x1002:
				usbCameraManager.setAutoExposure(value == 1 ? true : false);

				break;
			default:
				break;
			}
		} else {
			UvcCameraController uvcCameraController = ((UvcCamera) mCamera)
					.getCameraManager();

			switch (id) {
			case 0x1005:
				uvcCameraController.setBrightness((int) value);
				break;
			case 0x100f:
				uvcCameraController.setContrast((int) value);
				break;
			case 0x1010:
				uvcCameraController.setSaturation((int) value);
				break;
			case 0x100e:
				uvcCameraController.setHue((int) value);
				break;
			case 0x1008:
				uvcCameraController.setGamma((int) value);
				break;
			case 0x100B:
				uvcCameraController.setWhiteBalance((int) value);
				break;
			case 0x1012:
				uvcCameraController.setAutoWhiteBalance(value == 1 ? true
						: false);
				break;
			case 0x1004:
				uvcCameraController.setGain((int) value);
				break;
			case 0x1003:
				uvcCameraController.setExposure((int) value);
				break;
			case 0x1002:
				// When auto exposure is switched off, the exposure the controller currently
				// reports is written back as the manual setting.
				boolean isAuto = value == 1 ? true : false;
				uvcCameraController.setAutoExposure(isAuto);
				if (!isAuto)
					uvcCameraController.setExposure(uvcCameraController
							.getExposure());

				break;
			default:
				break;
			}
		}
	}
}
