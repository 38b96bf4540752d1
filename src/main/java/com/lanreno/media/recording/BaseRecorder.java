/*
 * Shared base for the recorders: holds the frame rate and the encoder output format that
 * subclasses fill in.
 */
package com.lanreno.media.recording;

import android.media.MediaFormat;

public abstract class BaseRecorder<T> {

	MediaFormat mMediaFormat;
	static final int TRACK_INDEX = 0;
	private int mFrameRate = 30;

	BaseRecorder(int frameRate) {
		mMediaFormat = null;
		mFrameRate = frameRate;
	}

	public int getFrameRate() {
		return mFrameRate;
	}
}
