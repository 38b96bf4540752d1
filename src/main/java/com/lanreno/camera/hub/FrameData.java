/*
 * Mutable holder for one image or encoded frame: raw bytes, dimensions, byte count and a format
 * tag tested by the isX methods. Fields are public and rewritten in place, for example when a
 * frame is scaled down.
 */
package com.lanreno.camera.hub;

/**
 * A helper class for image frame data.
 * 
 */
public class FrameData {

	public byte [] data = null;
	public int  width = 0;
	public int  height = 0;
	public int  size = 0;
	public int  type = 0;
	
	protected static final int FORMAT_H264 = 0x34363248;
	protected static final int FORMAT_MJPG = 0x47504a4d;
	protected static final int FORMAT_YUV  = 0x56595559;
	/**
	 * Neither constructor sets this field.
	 */
	public int clientId = 0;

	public FrameData() {
		
	}
	
	public FrameData(byte[] data, int width, int height, int size, int type) {
		this.data = data;
		this.width = width;
		this.height = height;
		this.size = size;
		this.type = type;
	}
	
	public boolean isMjpeg() {
		return (type == FORMAT_MJPG);
	}
	
	public boolean isYuv() {
		return (type == FORMAT_YUV);
	}
	
	public boolean isH264() {
		return (type == FORMAT_H264);
	}
	
}
