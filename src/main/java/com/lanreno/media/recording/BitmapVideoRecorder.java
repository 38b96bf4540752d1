/*
 * Encodes a stream of bitmaps into a video file by feeding their pixels to a BitmapEncoder and
 * passing its output to the shared MuxerManager. startRecording must come first, because it fixes
 * the frame size and creates and starts the encoder; until then writeFrame drops every frame. The
 * encoder's format callback stores the format and starts the muxer on the target path, and after
 * that each encoded buffer is written to track 0. stop closes the muxer before it stops the
 * encoder.
 */
package com.lanreno.media.recording;

import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaFormat;

import com.lanreno.media.codec.BitmapEncoder;
import com.lanreno.media.codec.MuxerManager;

import java.nio.ByteBuffer;

public class BitmapVideoRecorder extends BaseRecorder<Bitmap> {

	private BitmapEncoder mAvcEncoder;
	private int mBitmapFormat;

	private int mWidth;
	private int mHeight;

	/**
	 *
	 * @param bitmapType : int bitmap type by TextureVideoRecorder.BITMAP_FORMAT_ARGB or BITMAP_FORMAT_ABRG
	 */
	public BitmapVideoRecorder(int bitmapType, int frameRate) {
		super(frameRate);
		mAvcEncoder = null;
		mBitmapFormat = 2;

		mWidth = 0;
		mHeight = 0;

		// The value is passed unchanged to BitmapEncoder, and the 2 set above never survives the
		// constructor.
		mBitmapFormat = bitmapType;
	}

	public void writeFrame(Bitmap input) {
		if (input == null) {
			return;
		}

		if (mAvcEncoder == null) {
			return;
		}

		Bitmap mBitmap = input;
		// A frame whose size differs from the recording size is rescaled first, so a 640x360
		// bitmap becomes 1280x720 when recording at 1280x720.
		if (mWidth > 0 && mHeight > 0) {
			if (mBitmap.getWidth() != mWidth || mBitmap.getHeight() != mHeight) {
				mBitmap = Bitmap.createScaledBitmap(input, mWidth, mHeight, true);
			}
		}
		
		// Each pixel becomes one packed int, row by row with a stride equal to the width, so a
		// 1280x720 frame gives 921600 ints.
		int[] samples = new int[mBitmap.getWidth() * mBitmap.getHeight()];
		mBitmap.getPixels(samples, 0, mBitmap.getWidth(), 0, 0, mBitmap.getWidth(), mBitmap.getHeight());

		if (samples.length > 0) {
			BitmapEncoder encoder = mAvcEncoder;
			if (encoder != null) {
				encoder.queueBitmap(samples);
			}
		}
	}

	public void startRecording(int width, int height, String filepath) {
		mWidth = width;
		mHeight = height;
		startEncoder(width, height, filepath, mBitmapFormat);
	}

	public void stop() {
		if (MuxerManager.getInstance().hasFilepath()) {
			MuxerManager.getInstance().toggleRecording(null, mMediaFormat);
			MuxerManager.getInstance().close();
		}
		stopEncoder();
	}

	String getFilePath() {
		return MuxerManager.getInstance().getFilepath();
	}

	private void startEncoder(int width, int height, final String filepath, int bitmapFormat) {
		// If startRecording is called again while an encoder exists, the old encoder is kept and
		// only the scaling size changes.
		if (mAvcEncoder == null) {
			mAvcEncoder = new BitmapEncoder(width, height, getFrameRate(), bitmapFormat);
			mAvcEncoder.setOnEncodeResponseListener(new BitmapEncoder.BitmapEncodeListener() {
				@Override
				public void onBufferEncoded(ByteBuffer outputBuffer, MediaCodec.BufferInfo bufferInfo) {
					// Samples that arrive before the muxer is started by onFormatChanged are
					// dropped, and so are empty buffers.
					if (MuxerManager.getInstance().isReady()) {
						if (bufferInfo.size > 0) {
							MuxerManager.getInstance().writeSampleData(TRACK_INDEX, outputBuffer, bufferInfo);
						}
					}
				}

				@Override
				public void onFormatChanged(MediaFormat newFormat) {
					mMediaFormat = newFormat;
					MuxerManager.getInstance().toggleRecording(filepath, mMediaFormat);
				}
			});

			mAvcEncoder.start();
		}
	}

	private void stopEncoder() {
		if (mAvcEncoder != null) {
			mAvcEncoder.stop();
			mAvcEncoder = null;
		}
	}
}
