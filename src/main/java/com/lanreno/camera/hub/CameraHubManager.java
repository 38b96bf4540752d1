/*
 * Process-wide entry point that picks a hub for a camera device and forwards frames, still
 * captures and parameter changes to it. attachCamera sets the stream format, then starts the hub,
 * then hands it the camera; the camera's parameters are registered through the running dispatcher,
 * so that order matters. pushFrame, setParameter and captureImage read the hub field once into a
 * local and do nothing when no hub is attached or the hub is disabled. release stops and detaches
 * the hub.
 */
package com.lanreno.camera.hub;

import com.lanreno.camera.CameraDevice2;
import com.lanreno.camera.VideoFormat;
import com.lanreno.camera.capture.UsbCamera;
import com.lanreno.camera.capture.UvcCamera;

/**
 * Defines the interface to access to camera hub implementation.
 *
 */
public class CameraHubManager {

	/**
	 * Lazily created singleton; the double check with volatile makes the fully built instance
	 * visible to every thread.
	 */
	private static volatile CameraHubManager mInstance = null;

	public static CameraHubManager getInstance() {
		if (mInstance == null) {
			synchronized (CameraHubManager.class) {
				if (mInstance == null) {
					mInstance = new CameraHubManager();
				}
			}
		}

		return mInstance;
	}

	private CameraHub mCameraHub = null;
	/**
	 * Gates only the three forwarding methods; disabling does not stop the hub, so its server
	 * keeps running.
	 */
	private boolean mHubEnabled = true;

	private CameraHubManager() {
	}

	/**
	 * Attach camera to the hub.
	 * 
	 * @param camera
	 *            Camera device
	 * @param format
	 *            Camera output format
	 * @param outputWidth
	 *            Output width
	 * @param outputHeight
	 *            Output height
	 * @see CameraDevice2
	 */
	public void attachCamera(CameraDevice2 camera, VideoFormat format,
			int outputWidth, int outputHeight) {

		if (camera == null) {
			return;
		}

		synchronized (this) {
			/*
			 * Hard code to support camera instance map to client.
			 */
			if ((camera instanceof UsbCamera) || (camera instanceof UvcCamera)) {
				// Any other camera type leaves the previously attached hub in place, and that hub
				// is then restarted with this camera.
				mCameraHub = CameraParamHub.getInstance();
			}

			if (mCameraHub != null) {
				// Must precede start, because start reads the output size and only starts an H264
				// encoder that the format call has already created.
				mCameraHub.setStreamFormat(format, outputWidth, outputHeight);
				mCameraHub.start();
				mCameraHub.setCamera(camera);
			}
		}
	}

	/**
	 * Release camera hub.
	 */
	public void release() {

		synchronized (this) {
			if (mCameraHub != null) {
				mCameraHub.stop();
				mCameraHub = null;
			}
		}
	}

	public boolean isHubEnabled() {
		return mHubEnabled;
	}

	/**
	 * Enable camera hub.
	 */
	public void enableHub() {
		mHubEnabled = true;
	}

	/**
	 * Disable camera hub.
	 */
	public void disableHub() {
		mHubEnabled = false;
	}

	/**
	 * Camera push frame API
	 *
	 * @param data
	 *            Image byte array.
	 * @param width
	 *            Image width.
	 * @param height
	 *            Image height.
	 * @param size
	 *            Image size.
	 * @param type
	 *            Image format, such as FORMAT_MJPG or FORMAT_H264.
	 */
	public void pushFrame(byte[] data, int width, int height, int size, int type) {
		// Reading the field once means a concurrent release that nulls it cannot cause a null
		// dereference between the check and the call.
		CameraHub cameraHub = mCameraHub;
		if ((cameraHub != null) && mHubEnabled) {
			cameraHub.pushFrame(data, width, height, size, type);
		}
	}

	/**
	 * Set camera parameter.
	 * 
	 * @param value
	 * @param command
	 */
	public void setParameter(float value, Object command) {
		CameraHub cameraHub = mCameraHub;
		if ((cameraHub != null) && mHubEnabled) {
			cameraHub.setParameter(value, command);
		}
	}

	/**
	 * Capture image API.
	 * 
	 * @param data
	 *            Image byte array.
	 * @param width
	 *            Image width.
	 * @param height
	 *            Image height.
	 * @param size
	 *            Image size.
	 */
	public void captureImage(byte[] data, int width, int height, int size) {
		CameraHub cameraHub = mCameraHub;
		if ((cameraHub != null) && mHubEnabled) {
			cameraHub.captureImage(data, width, height, size);
		}
	}
}
