package com.lanreno.camera.hub;

import com.lanreno.camera.CameraDevice2;
import com.lanreno.camera.VideoFormat;

/**
 * Defines an interface for camera hub implementation.
 * 
 */
public interface CameraHub {

	/**
	 * Start camera hub.
	 */
	public void start();

	/**
	 * Stop camera hub.
	 */
	public void stop();

	/**
	 * Set camera parameter.
	 * 
	 * @param value
	 * @param command
	 */
	public void setParameter(float value, Object command);

	/**
	 * Set the stream format of the web services.
	 * 
	 * @param format
	 * @param width
	 * @param height
	 */
	public void setStreamFormat(VideoFormat format, int width, int height);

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
	public void captureImage(byte[] data, int width, int height, int size);

	/**
	 * Set the camera and then add parameters to client
	 * 
	 * @param camera
	 *            UsbCamera or UvcCamera
	 */
	void setCamera(CameraDevice2 camera);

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
	void pushFrame(byte[] data, int width, int height, int size, int type);
}
