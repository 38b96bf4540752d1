/*
 * A FrameData preset to the MJPEG tag for compressed JPEG bytes.
 */
package com.lanreno.camera.hub;

public class JpegFrameData extends FrameData {

	public JpegFrameData(byte[] data, int width, int height, int size) {
		super(data, width, height, size, FrameData.FORMAT_MJPG);
	}
}
