/*
 * Runs the image server that streams camera frames to clients and relays client parameter edits
 * back to the hub. Producers call enqueue; a dedicated send thread polls the two-slot queue while
 * a client is present, scales oversized raw frames, then either feeds them to the H264 encoder or
 * turns them into JPEG for the server. Encoded H264 output comes back on the encoder's callback
 * and is sent from there. The output format must be chosen before start, because start configures
 * the server with the current maximum size and only starts an encoder that already exists.
 */
package com.lanreno.camera.hub;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.net.TrafficStats;
import android.os.Process;

import com.lanreno.component.ComponentManager;
import com.lanreno.component.sdk.camera.AvcParameter;
import com.lanreno.image.server.ImageServerManager;
import com.lanreno.media.codec.YuvEncoder;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * A helper class to push frame to all connected image clients.
 * 
 */
public class FrameDispatcher {

	public static String webServerPath = "/";

	/**
	 * When both slots hold frames, enqueue drops the incoming frame instead of blocking the
	 * caller.
	 */
	private static final int QUEUE_SIZE = 2;
	private static final int IMAGE_QUALITY = 75;
	/**
	 * Static, so the last codec config buffer is shared by all dispatchers and prepended to every
	 * later key frame.
	 */
	private static byte[] configBytes;

	private int maxOutputWidth = 640;
	private int maxOutputHeight = 480;

	private boolean mIsRunning = false;
	private LinkedBlockingQueue<FrameData> mQueue = new LinkedBlockingQueue<FrameData>(
			QUEUE_SIZE);
	/**
	 * Ids of clients reported as connected since the last capture; sendCaptureImage sends to each
	 * of them and then empties the list.
	 */
	private List<Integer> mClientList = new ArrayList<Integer>();

	/**
	 * Sent as one extra trailing byte after every JPEG and H264 frame; nothing in this class
	 * changes it from 1.
	 */
	private int mObjectiveLens = 1;

	private boolean isH264Format = false;
	private YuvEncoder mAvcEncoder = null;
	private byte[] nv21 = null;

	void enableH264Output(int outputWidth, int outputHeight) {
		maxOutputWidth = outputWidth;
		maxOutputHeight = outputHeight;

		AvcParameter params = ComponentManager.getInstance()
				.getCameraSourceApi().getAvcParameter();
		params.width = outputWidth;
		params.height = outputHeight;

		isH264Format = true;
		// The encoder is built only once: a later call updates the output limits but keeps the
		// existing encoder and its size until stop releases it.
		if (mAvcEncoder == null) {
			mAvcEncoder = new YuvEncoder(params.width, params.height,
					params.frameRate, params.frameInterval,
					params.bitrateMode, params.profile, params.profileLevel);
			mAvcEncoder.setPixelFormatNv21();

			mAvcEncoder
					.setOnEncodeResponseListener(new YuvEncoder.YuvEncodeListener() {

						@Override
						public void onBufferEncoded(ByteBuffer buff,
								MediaCodec.BufferInfo info) {
							// extractFrame returns null for codec config buffers, which are held
							// back and prepended to the next key frame instead of being sent
							// alone.
							byte[] outData = extractFrame(buff, info,
									maxOutputWidth, maxOutputHeight);

							if (outData != null) {
								FrameData frame = new FrameData(outData,
										maxOutputWidth, maxOutputHeight,
										outData.length, FrameData.FORMAT_H264);
								sendFrame(frame);
							}
						}

						@Override
						public void onFormatChanged(MediaFormat mft) {
						}

					});
		}
	}

	void enableMjpegOutput(int outputWidth, int outputHeight) {
		maxOutputWidth = outputWidth;
		maxOutputHeight = outputHeight;

		isH264Format = false;
	}

	boolean isRunning() {
		return mIsRunning;
	}

	void start() {
		ImageServerManager.MIS_EnableClientRequest(true);
		ImageServerManager.MIS_SetCameraInfo("Panthera", "MotiCamX",
				maxOutputWidth, maxOutputHeight, 1.0, 1);
		ImageServerManager.MIS_SetResolution(maxOutputWidth, maxOutputHeight);
		ImageServerManager
				.setOnImageParameterChangedListener(new ImageServerManager.OnImageParameterChangedListener() {

					@Override
					public void onImageParameterChanged(int clientId,
							int parameter, float value) {

						// 4096 marks a newly connected client
						if (parameter == 4096) {
							mClientList.add(clientId);

							if (mCallback != null) {
								mCallback.onClientConnected();
							}
						} else {
							updateParameter(parameter, value);

							if (mCallback != null) {
								mCallback.onParameterChanged(parameter, value);
							}
						}

					}

				});

		ImageServerManager.MIS_Start(webServerPath, 8080);

		// Set before the thread starts, because the send loop exits as soon as it reads false.
		mIsRunning = true;
		Thread t = new Thread(forwardRunnable);
		t.setPriority(Thread.MAX_PRIORITY);
		t.setName("HubSendThread");
		t.start();

		startEncoder();

	}

	void stop() {
		// The send thread is not joined; it sees the cleared flag on its next pass, after any
		// frame it is already handling.
		mIsRunning = false;
		if (!mQueue.isEmpty()) {
			mQueue.clear();
		}

		ImageServerManager.MIS_End();

		releaseEncoder();
	}

	private void startEncoder() {

		if (isH264Format && (mAvcEncoder != null)) {
			mAvcEncoder.start();
		}
	}

	private void releaseEncoder() {

		// Only an H264 setup is torn down; once the encoder and flag are cleared, the next H264
		// session needs enableH264Output again to build a new encoder.
		if (isH264Format && (mAvcEncoder != null)) {
			mAvcEncoder.setOnEncodeResponseListener(null);
			mAvcEncoder.stop();
			mAvcEncoder = null;

			isH264Format = false;
		}
	}

	private boolean hasClient() {
		return ImageServerManager.MIS_CheckHasClient();
	}

	public void addParameterToList(String strName, int nId, int nType,
			float fMin, float fMax, float stepNum, float fValue,
			float defaultValue) {
		ImageServerManager.MIS_AddParameterToList(strName, nId, nType, fMin,
				fMax, stepNum, fValue, defaultValue);
	}

	void updateParameter(int id, float value) {
		ImageServerManager.MIS_UpdateParameter(id, value);
	}

	void enqueue(FrameData frame) {
		if (mQueue.size() < QUEUE_SIZE) {
			mQueue.add(frame);
		}
	}

	private Runnable forwardRunnable = new Runnable() {

		@Override
		public void run() {
			Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);

			while (mIsRunning) {
				if (hasClient()) {
					// poll returns at once, so with a client present and an empty queue the loop
					// goes straight round again without sleeping.
					FrameData frame = mQueue.poll();
					if (frame == null) {
						continue;
					}

					// MJPEG frames are never scaled; a raw 1280x720 frame against a 640x480 limit
					// is resized and then recorded as exactly 640x480.
					if (!frame.isMjpeg() && (frame.width > maxOutputWidth
							|| frame.height > maxOutputHeight)) {
						scaleFrame(frame);
					}

					// In H264 mode every frame goes to the encoder as raw bytes, whatever its type
					// tag.
					if (isH264Format) {

						if (mAvcEncoder != null) {
							mAvcEncoder.queueYuvFrame(frame.data);
						}

					} else if (frame.type == ImageFormat.NV21) {

						YuvImage img = new YuvImage(frame.data,
								ImageFormat.NV21, frame.width, frame.height,
								null);
						// Builds a crop rectangle centered in the frame and clamped to the output
						// limit.
						int w = minSize(frame.width, maxOutputWidth);
						int h = minSize(frame.height, maxOutputHeight);
						int x = (frame.width - w) / 2;
						int y = (frame.height - h) / 2;

						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						img.compressToJpeg(new Rect(x, y, w + x, h + y),
								IMAGE_QUALITY, baos);
						byte[] jpeg = baos.toByteArray();
						JpegFrameData jpegFrame = new JpegFrameData(jpeg, w, h,
								jpeg.length);
						sendFrame(jpegFrame);

					} else if (frame.isMjpeg() || frame.isYuv()) {
						sendFrame(frame);
					}
				} else {
					// With no client, queued frames are discarded and the loop checks again after
					// one second.
					mQueue.clear();

					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
				}
			}
		}
	};
	private Runnable receiveRunnable = new Runnable() {

		@Override
		public void run() {
			int[] arrId = new int[] { 0,0 };
			float[] arrVal = new float[] { 0 };
			
			while (mIsRunning) {
				ImageServerManager.MIS_GetParameter(arrId, arrVal);
				// 4096 marks a newly connected client
				if (arrId[0] == 4096) {
					mClientList.add(arrId[1]);

					if (mCallback != null) {
						mCallback.onClientConnected();
					}
				} else {
					
					int paramId = arrId[0];
					float paramVal = arrVal[0];

					updateParameter(paramId, paramVal);
					if (mCallback != null) {
						mCallback.onParameterChanged(paramId, paramVal);
					}
				}
			}
		}
	};

	/**
	 * Copies the encoder buffer into a new array. A config buffer is stored and yields null; a
	 * 5000-byte key frame after a stored 30-byte config returns 5030 bytes, config first. Flags
	 * are compared for equality, so a buffer with more than one flag set is returned unchanged.
	 */
	private static byte[] extractFrame(ByteBuffer buff,
			MediaCodec.BufferInfo info, int w, int h) {
		byte[] outData = null;

		outData = new byte[info.size];
		buff.get(outData);

		if (info.flags == MediaCodec.BUFFER_FLAG_CODEC_CONFIG) {

			configBytes = new byte[info.size];
			configBytes = outData;
			return null;

		} else if (info.flags == MediaCodec.BUFFER_FLAG_KEY_FRAME) {
			if (configBytes != null) {
				byte[] keyframeBytes = new byte[info.size
						+ configBytes.length];
				System.arraycopy(configBytes, 0, keyframeBytes, 0,
						configBytes.length);
				System.arraycopy(outData, 0, keyframeBytes,
						configBytes.length, outData.length);

				return keyframeBytes;
			}
		}

		return outData;
	}

	private Runnable flowMonitorRunnable = new Runnable() {

		@Override
		public void run() {

			long lastPacketsIn = 0;
			while (mIsRunning) {
				long packetsTx = TrafficStats.getUidTxPackets(1000);

				long diff = packetsTx - lastPacketsIn;
				if (diff < 10) {
					mAvcEncoder.setBitrateScale(0.1f);
				} else if (diff < 20) {
					mAvcEncoder.setBitrateScale(0.2f);
				} else if (diff < 30) {
					mAvcEncoder.setBitrateScale(0.3f);
				} else if (diff < 40) {
					mAvcEncoder.setBitrateScale(0.4f);
				} else if (diff < 50) {
					mAvcEncoder.setBitrateScale(0.5f);
				} else if (diff < 60) {
					mAvcEncoder.setBitrateScale(0.6f);
				} else if (diff < 70) {
					mAvcEncoder.setBitrateScale(0.7f);
				} else if (diff < 80) {
					mAvcEncoder.setBitrateScale(0.8f);
				} else if (diff < 90) {
					mAvcEncoder.setBitrateScale(0.9f);
				} else if (diff < 100) {
					mAvcEncoder.setBitrateScale(1f);
				}

				lastPacketsIn = packetsTx;
				System.out.println("RxTraffic:" + diff);

				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	};

	private void scaleFrame(FrameData frame) {
		// The frame is always reduced to the full maximum size, and its data and dimensions are
		// replaced in place so later steps see the reduced frame.
		int reducedW = maxOutputWidth;
		int reducedH = maxOutputHeight;

		if (nv21 == null) {
			nv21 = new byte[reducedW * reducedH * 3 / 2];
		}

		frame.data = ComponentManager.getInstance().getYuvApi().compressYUV(
				frame.data, frame.width, frame.height, reducedW, reducedH, 0,
				0, false);
		frame.width = reducedW;
		frame.height = reducedH;
	}

	private void sendFrame(FrameData frame) {
		// The buffer holds width*height*2 bytes, 614,400 for 640x480; the JPEG plus the trailing
		// lens byte must fit in it, or the copy or the index throws.
		byte[] mjpegBytes = new byte[frame.width * frame.height * 3 * 2 / 3];
		int size = frame.size;

		if (frame.isYuv()) {

			YuvImage yuvimage = new YuvImage(frame.data, ImageFormat.YUY2,
					frame.width, frame.height, null);
			int w = minSize(frame.width, maxOutputWidth);
			int h = minSize(frame.height, maxOutputHeight);
			int x = (frame.width - w) / 2;
			int y = (frame.height - h) / 2;

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			yuvimage.compressToJpeg(new Rect(x, y, w, h), IMAGE_QUALITY, baos);
			System.arraycopy(baos.toByteArray(), 0, mjpegBytes, 0, baos.size());
			size = baos.size();

		} else if (frame.isMjpeg()) {

			System.arraycopy(frame.data, 0, mjpegBytes, 0, frame.size);
			size = frame.size;

		}

		// The trailing byte holds mObjectiveLens, so the length passed to the server is size + 1.
		if (frame.isMjpeg() || frame.isYuv()) {
			mjpegBytes[size] = (byte) mObjectiveLens;
			ImageServerManager.MIS_AddJpegImage(mjpegBytes, frame.width,
					frame.height, size + 1);
		} else if (frame.isH264()) {
			byte[] h264Bytes = new byte[size + 1];
			System.arraycopy(frame.data, 0, h264Bytes, 0, size);
			h264Bytes[size] = (byte) mObjectiveLens;
			ImageServerManager.MIS_AddH264Image(h264Bytes, frame.width,
					frame.height, h264Bytes.length);
		}
	}

	void sendCaptureImage(byte[] data, int width, int height) {

		// Each recorded client gets the image once; the list is then emptied, so a client receives
		// a capture only for the connection event that added it.
		for (Integer clientId : mClientList) {
			ImageServerManager.MIS_AddCaptureImageEx(clientId, data, width,
					height, data.length);
		}

		if (!mClientList.isEmpty()) {
			mClientList.clear();
		}
	}

	private int minSize(int a, int b) {
		// Returns the smaller value, b when they are equal.
		return a >= b ? b : a;
	}

	private Listener mCallback = null;

	public void setCallback(Listener listener) {
		mCallback = listener;
	}

	public interface Listener {

		void onClientConnected();

		void onParameterChanged(int id, float value);
	}

}
