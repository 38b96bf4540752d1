/*
 * Bridges a camera source and a FrameDispatcher: frames, still captures and parameter definitions
 * flow down into the dispatcher, while client connections and parameter edits come back up through
 * a listener to the abstract onClientConnected and applyParameter hooks. Every forwarding call is
 * silently dropped unless the dispatcher is running, so start must come before pushFrame,
 * captureImage, addParameter and updateParameter do anything. Subclasses supply only the
 * camera-specific hooks.
 */
package com.lanreno.camera.hub;

import com.lanreno.camera.VideoFormat;

/**
 * Basic implementation of {@link CameraHub}.
 *
 */
public abstract class CameraHubBase implements CameraHub {

	/**
	 * Created once in the constructor and kept for the life of the hub; start and stop toggle it
	 * instead of replacing it.
	 */
	private FrameDispatcher mDispatcher = null;

	CameraHubBase() {
		mDispatcher = new FrameDispatcher();
	}

	@Override
	public void start() {
		// The running check stops a second start from relaunching the server and send thread;
		// client events that arrive before setCallback runs find no callback and do not reach the
		// hooks.
		if (!mDispatcher.isRunning()) {
			mDispatcher.start();

			mDispatcher.setCallback(new FrameDispatcher.Listener() {
				@Override
				public void onClientConnected() {
					CameraHubBase.this.onClientConnected();
				}

				@Override
				public void onParameterChanged(int id, float value) {

					CameraHubBase.this.applyParameter(id, value);
				}

			});
		}
	}

	@Override
	public void stop() {
		if (mDispatcher.isRunning()) {
			mDispatcher.stop();
			// Clearing the callback after stopping means no hook fires on a stopped hub.
			mDispatcher.setCallback(null);
		}
	}

	@Override
	public void pushFrame(byte[] data, int w, int h, int size, int format) {
		if (mDispatcher.isRunning()) {
			FrameData frame = new FrameData(data, w, h, size, format);
			mDispatcher.enqueue(frame);
		}
	}

	@Override
	public void captureImage(byte[] data, int w, int h, int size) {
		if (mDispatcher.isRunning()) {

			mDispatcher.sendCaptureImage(data, w, h);
		}
	}

	@Override
	public void setStreamFormat(VideoFormat format, int outputWidth,
			int outputHeight) {
		// Any value other than H264, including null, selects MJPEG output.
		if (format == VideoFormat.H264) {
			mDispatcher.enableH264Output(outputWidth, outputHeight);
		} else {
			mDispatcher.enableMjpegOutput(outputWidth, outputHeight);
		}
	}

	/**
	 * Adds a parameter item to the parameter list.
	 * 
	 * @param name
	 *            item name
	 * @param id
	 *            parameter id
	 * @param type
	 *            parameter type (1=range, 2=toggle)
	 * @param min
	 *            minimum value (toggle value is ignored)
	 * @param max
	 *            maximum value (toggle value is ignored)
	 * @param value
	 *            parameter value
	 */
	protected void addParameter(String name, int id, int type, float min,
			float max, float value) {
		if (mDispatcher.isRunning()) {
			// The step is always 1, and the current value is passed again as the default value.
			mDispatcher.addParameterToList(name, id, type, min, max, 1, value,
					value);
		}
	}

	void updateParameter(int id, float value) {
		if (mDispatcher.isRunning()) {
			mDispatcher.updateParameter(id, value);
		}
	}

	/**
	 * A method called when any client connects.
	 * <p>
	 * The implementation can add some initialization process for all connected
	 * clients such as sending first frame to client.
	 * </p>
	 */
	protected abstract void onClientConnected();

	/**
	 * A method called when any parameter changes.
	 * <p>
	 * The implementation can handle parameter changed in camera configuration.
	 * </p>
	 * 
	 * @param id
	 *            parameter id
	 * @param value
	 *            parameter value
	 */
	protected abstract void applyParameter(int id, float value);
}
