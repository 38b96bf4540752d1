/*
 * Encodes raw YUV frames given as byte arrays into H.264 through an Android MediaCodec encoder.
 * The constructor configures it with a chosen color format, bitrate, profile and level, then
 * starts it. Frames passed to queueYuvFrame while running wait in an unbounded queue. The input
 * thread takes each one, rearranges its chroma to match the declared pixel format and the encoder
 * color format, stamps it from a frame counter and queues it to the codec. The output thread polls
 * the codec and passes encoded buffers and format changes to the listener. stop() clears the flag
 * and the queue, interrupts both threads and releases the codec.
 */
package com.lanreno.media.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;

import com.lanreno.component.ComponentManager;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class YuvEncoder {

    private final static int TIMEOUT_USEC = 0;
    /**
     * Bits per pixel per frame: 1280x720 at 30 fps gives about 30 * 0.1 * 921600 = 2,764,800 bits
     * per second, which is also the base that setBitrateScale scales.
     */
    private static final float BPP = 0.10f;

    /**
     * Private tags for mPixelFormat that are only compared with one another. YV12 stays in effect
     * until a setter changes it.
     */
    private final static int YV12 = 777;
    private final static int NV12 = 888;
    private final static int NV21 = 999;

    private int mWidth;
    private int mHeight;
    private int mFrameRate;

    private MediaCodec mMediaCodec;
    private boolean mIsRunning = false;

    private BlockingQueue<byte[]> mYUVQueue;
    private Thread mInputThread = null;
    private Thread mOutputThread = null;

    /**
     * The last bitrate given to the codec; setBitrateScale compares against it to skip unchanged
     * values.
     */
    private int mBitrate;
    /**
     * The result of selectColorFormat, or -1. It decides the chroma layout that convertPixelFormat
     * and convertToColorFormat produce.
     */
    private int mColorFormat;
    private int mPixelFormat = YV12;

    private YuvEncodeListener mOnEncodeResponseListener = null;

    /**
     * Constructor for YUVEncoder.
     *
     * @param width, width of the frame to encode.
     * @param height, height of the frame to encode.
     * @param frameRate, targeted amount of frames that needs to be encoded.
     */
    public YuvEncoder(final int width, final int height,
                      final int frameRate, final int iFrameInterval,
                      final int bitrateMode,
                      int profile, final int level) {
        mWidth = width;
        mHeight = height;
        mFrameRate = frameRate;
        mYUVQueue = new LinkedBlockingQueue<>();
        mColorFormat = selectColorFormat();
        mBitrate = (int)(mFrameRate * BPP * mWidth * mHeight);
        MediaFormat mediaFormat = MediaFormat.createVideoFormat("video/avc",
                mWidth, mHeight);
        mediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColorFormat);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, mBitrate);
        mediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
        mediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
        mediaFormat.setInteger(MediaFormat.KEY_BITRATE_MODE, bitrateMode);

        // Below API 24, the requested profile is replaced with 1, the value of AVCProfileBaseline,
        // and the level is then resolved for that profile.
        if (Build.VERSION.SDK_INT < 24) profile = 1;
        mediaFormat.setInteger(MediaFormat.KEY_PROFILE, profile);
        mediaFormat.setInteger(MediaFormat.KEY_LEVEL, resolveLevel(profile, level));

        try {
            mMediaCodec = MediaCodec.createEncoderByType("video/avc");
        } catch (IOException | MediaCodec.CodecException e) {
            e.printStackTrace();
        }
        // The codec is running once the constructor returns; start() only launches the threads.
        mMediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mMediaCodec.start();
    }

    public void setOnEncodeResponseListener(YuvEncodeListener listener) {
        mOnEncodeResponseListener = listener;
    }

    /**
     * Frames that arrive before start() or after stop() are dropped. Accepted arrays are queued by
     * reference, so the caller should not reuse them.
     */
    public void queueYuvFrame(byte[] frame) {
        if (mYUVQueue != null && mIsRunning) {
            try {
                mYUVQueue.put(frame);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The input thread reads the pixel format for each frame it converts.
     */
    public void setPixelFormatNv12() {
        this.mPixelFormat = NV12;
    }

    public void setPixelFormatNv21() {
        this.mPixelFormat = NV21;
    }

    /**
     * Starts the input and output threads that feed and drain the encoder.
     */
    public void start() {
        mIsRunning = true;
        startInputThread();
        startOutputThread();
    }

    /**
     * Clearing the flag first keeps either loop from starting another pass. Clearing the queue
     * discards frames still waiting, and the interrupts wake a thread blocked in take() or
     * sleep().
     */
    public void stop() {
        mIsRunning = false;

        if (mYUVQueue != null) {
            mYUVQueue.clear();
        }
        if (mInputThread != null) {
            mInputThread.interrupt();
        }

        if (mOutputThread != null) {
            mOutputThread.interrupt();
        }

        try {
            if (mMediaCodec != null) {
                mMediaCodec.stop();
                mMediaCodec.release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scales the base bitrate rather than the current one, so calls do not compound. At 1280x720
     * and 30 fps, a scale of 0.5 gives 1,382,400, and calling it again with 0.5 sends nothing. The
     * new value reaches the running codec through setParameters and is recorded even when there is
     * no codec.
     */
    public void setBitrateScale(float scale) {
        final int newBitrate = (int)(mFrameRate * BPP * mWidth * mHeight * scale);
        if (mBitrate != newBitrate) {
            Bundle params = new Bundle();
            params.putInt(MediaCodec.PARAMETER_KEY_VIDEO_BITRATE, newBitrate);
            if (mMediaCodec != null) {
                mMediaCodec.setParameters(params);
            }
            mBitrate = newBitrate;
        }
    }

    /**
     * YV12 input is rearranged for the encoder color format, and NV12 input has each chroma byte
     * pair swapped whatever the encoder format. NV21 input is converted only for
     * COLOR_FormatYUV420SemiPlanar. Otherwise it is returned unchanged, as is input with an
     * unrecognised pixel format.
     */
    private byte[] convertPixelFormat(byte[] yuv, int width, int height) {
        if (mPixelFormat == YV12) {
            return convertToColorFormat(yuv, width, height);
        }

        if (mPixelFormat == NV12) {
            return nv12ToNV21(yuv, width, height);
        }

        if (mPixelFormat == NV21) {
            // Semi-planar encoder input expects NV12
            if (mColorFormat == (MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)) {
                return ComponentManager.getInstance().getYuvApi().nv21ToNv12(yuv, width, height);
            }
        }

        return yuv;
    }

    /**
     * Start the input thread.
     */
    private void startInputThread() {
        mInputThread = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] input;
                long presentationTimeUs;
                byte[] converted;

                int inputBufferIndex;
                byte[] outData;
                long frameIndex = 0;

                while (mIsRunning) {
                    // Checking the interrupt status lets stop() end the thread even between
                    // blocking calls.
                    if (Thread.currentThread().isInterrupted()) {
                        return;
                    }

                    try {
                        input = mYUVQueue.take();
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                        break;
                    }

                    // This is reset on every pass, so a conversion that throws, or a null from
                    // nv12ToNV21, skips the frame through the else branch.
                    converted = null;
                    try {
                        converted = convertPixelFormat(
                                input, mWidth, mHeight
                        );
                    } catch (ArrayIndexOutOfBoundsException e) {
                        e.printStackTrace();
                    }

                    if (converted != null) {
                        try {
                            // A timeout of -1 waits indefinitely for an input buffer, so the
                            // encoder sets the pace of this thread.
                            inputBufferIndex = mMediaCodec.dequeueInputBuffer(-1);
                            if (inputBufferIndex >= 0) {
                                // Timestamps follow the count of queued frames, not arrival time:
                                // at 30 fps the frame with index 3 gets 100,000 us.
                                presentationTimeUs = frameTimeUs(frameIndex);
                                // The buffer is cleared before the put, so the frame is written
                                // from offset 0.
                                ByteBuffer inputBuffer = mMediaCodec.getInputBuffer(inputBufferIndex);
                                ((Buffer) inputBuffer).clear();
                                inputBuffer.put(converted, 0, converted.length);
                                outData = converted;
                                mMediaCodec.queueInputBuffer(
                                        inputBufferIndex, 0, outData.length, presentationTimeUs, 0
                                );
                                // The counter advances only after a successful queue, so failed
                                // frames leave no gap in the timestamps.
                                frameIndex++;
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                    } else {
                        // Conversion failed; wait before the next frame.
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            // Catching the exception clears the interrupt status; after stop() the
                            // loop then exits on the cleared flag.
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        mInputThread.start();
    }

    private void startOutputThread() {
        mOutputThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int mOutputBufferIndex;
                MediaCodec.BufferInfo mBufferInfo;
                MediaFormat mMediaFormat;
                while (mIsRunning) {
                    if (Thread.currentThread().isInterrupted())
                        return;

                    try {
                        mBufferInfo = new MediaCodec.BufferInfo();
                        // A timeout of 0 returns at once, so this loop polls continuously while
                        // running.
                        mOutputBufferIndex = mMediaCodec.dequeueOutputBuffer(
                                mBufferInfo, 0
                        );

                        // Only use ByteBuffer.
                        while (mOutputBufferIndex >= 0) {
                            // Each ready buffer goes to the listener and is then released back to
                            // the codec, so the listener must finish with it, or copy it, before
                            // returning. The inner loop drains every ready buffer.
                            ByteBuffer outputBuffer = mMediaCodec.getOutputBuffer(mOutputBufferIndex);

                            // Once stop() has cleared the flag, the listener is no longer called,
                            // even for buffers already dequeued.
                            if (mOnEncodeResponseListener != null && mIsRunning) {
                                mOnEncodeResponseListener.onBufferEncoded(
                                        outputBuffer, mBufferInfo
                                );
                            }
                            mMediaCodec.releaseOutputBuffer(mOutputBufferIndex, false);
                            mOutputBufferIndex = mMediaCodec.dequeueOutputBuffer(
                                    mBufferInfo, 0
                            );
                        }
                        // -2 is MediaCodec.INFO_OUTPUT_FORMAT_CHANGED. Other negative codes fall
                        // through to the next poll.
                        if (mOutputBufferIndex == -2) {
                            mMediaFormat = mMediaCodec.getOutputFormat();
                            if (mOnEncodeResponseListener != null && mIsRunning) {
                                mOnEncodeResponseListener.onFormatChanged(mMediaFormat);
                            }
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        mOutputThread.start();
    }

    /**
     * Get the presentationtime in Microseconds.
     *
     * @param frameIndex, which frame we need to stamp.
     * @return time in microseconds.
     */
    private long frameTimeUs(long frameIndex) {
        // The arithmetic is done in long, so 1000000 * frameIndex does not overflow int, and
        // integer division truncates: at 30 fps frame 1 gives 33,333 us. A frame rate of zero
        // throws ArithmeticException.
        return 1000000 * frameIndex / mFrameRate;
    }

    /**
     * Performs color conversion based on the encoder requirement.
     *
     * @param can, the source YV12 frame.
     * @param width, of the frame.
     * @param height, of the frame.
     * @return an YUV byte array from the source yv12, depending on the mColorFormat.
     */
    private byte[] convertToColorFormat(final byte[] can, int width, int height) {
        // A zero-filled buffer the size of a 4:2:0 frame, width * height * 3 / 2 bytes.
        final byte[] result = new byte[width * height * 3 / 2];
        switch (mColorFormat) {
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar:
                interleaveChromaPlanes(
                        can, result, width, height
                );
                break;
            // Vendor-specific formats are left unconverted
            case 2130706688:
            case 2141391872:
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar:
                swapChromaPlanes(can, result, width, height);
                break;
            case MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar:
                toSemiPlanarNv21(can, result, width, height);
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Get the color format of the encoder.
     */
    private int selectColorFormat() {
        // Only the first encoder that lists "video/avc" is examined, because the loop condition
        // stops once it is set. Semi-planar wins whenever that encoder lists it. Otherwise the
        // first planar, semi-planar or packed semi-planar format in the encoder's own order is
        // returned, or -1 if there is none.
        int numCodecs = MediaCodecList.getCodecCount();
        MediaCodecInfo codecInfo = null;
        for (int i = 0; i < numCodecs && codecInfo == null; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (!info.isEncoder()) {
                continue;
            }
            boolean isFound = false;
            for (String type : info.getSupportedTypes()) {
                if (!isFound) {
                    if (type.equals("video/avc")) {
                        isFound = true;
                    }
                }
            }
            if (isFound) {
                codecInfo = info;
                MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType("video/avc");
                if (supportsYuv420SemiPlanar(capabilities)) {
                    return capabilities.COLOR_FormatYUV420SemiPlanar;
                }
                for (int z = 0; z < capabilities.colorFormats.length; z++) {
                    if (capabilities.colorFormats[z] ==
                            (MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar)
                            ||
                            capabilities.colorFormats[z] ==
                                    (MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar)
                            ||
                            capabilities.colorFormats[z] ==
                                    (MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420PackedSemiPlanar)) {
                        return capabilities.colorFormats[z];
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Resolve the best encoder level.
     *
     * @param profile, prefered by the user.
     * @param level, prefered by the user.
     * @return the actual encoder level, default to the highest.
     */
    private int resolveLevel(int profile, int level) {
        MediaCodecInfo codecInfo = findEncoderInfo("video/avc");

        // With no AVC encoder, findMaxLevel finds none either and returns AVCLevel1.
        if (codecInfo == null) {
            return findMaxLevel(profile);
        }

        MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType("video/avc");
        // The requested level is kept only when both profile and level match exactly. Any miss,
        // including a lower level listed for the same profile, falls back to findMaxLevel.
        for (int i = 0; i < capabilities.profileLevels.length; i++) {
            if (capabilities.profileLevels[i].profile == profile &&
                    capabilities.profileLevels[i].level == level) {
                return level;
            }
        }

        return findMaxLevel(profile);
    }

    /**
     * Find the max available encoder level, if we did not find the prefered one.
     * @param profile, to find the best level for.
     * @return the highest encoder level in int.
     */
    private int findMaxLevel(int profile) {
        // AVC level constants grow with the level, so the largest value listed for this profile is
        // the highest level. If the profile is not listed, AVCLevel1 is returned.
        int currentMaxLevel = MediaCodecInfo.CodecProfileLevel.AVCLevel1;
        MediaCodecInfo codecInfo = findEncoderInfo("video/avc");
        if (codecInfo == null) {
            return currentMaxLevel;
        }
        MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType("video/avc");
        for (int i = 0; i < capabilities.profileLevels.length ; i++) {
            if (capabilities.profileLevels[i].profile == profile &&
                    capabilities.profileLevels[i].level > currentMaxLevel) {
                currentMaxLevel = capabilities.profileLevels[i].level;
            }
        }
        return currentMaxLevel;
    }

    /**
     * Returns the first codec capable of encoding the specified MIME type, or null if no
     * match was found.
     *
     * @param mimeType MIME, video/avc, etc.
     * @return information about the encoder.
     */
    private MediaCodecInfo findEncoderInfo(String mimeType) {
        // Matches the MIME type with exact, case-sensitive equals and returns the first matching
        // encoder in MediaCodecList order.
        int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
            if (!info.isEncoder()) {
                continue;
            }

            String[] types = info.getSupportedTypes();
            boolean found = false;
            for (int j = 0; j < types.length && !found; j++) {
                if (types[j].equals(mimeType)) {
                    found = true;
                }
            }
            if (!found) {
                continue;
            }
            return info;
        }
        return null;
    }

    /**
     * Check if the encoder support YUV420 Semi-Planar.
     *
     * @param capabilities of the current encoder.
     * @return true when support is found.
     */
    private boolean supportsYuv420SemiPlanar(MediaCodecInfo.CodecCapabilities capabilities) {
        for (int i = 0; i < capabilities.colorFormats.length; i++) {
            int colorFormat = capabilities.colorFormats[i];
            switch (colorFormat) {
                case (MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar):
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Copies the Y plane and interleaves the two chroma planes into one semi-planar plane.
     *
     * @param in YV12.
     * @param out semi-planar output.
     * @param width, frame.
     * @param height, frame.
     */
    private void interleaveChromaPlanes(
            final byte[] in, byte[] out, int width, int height) {
        // Even chroma bytes come from the second input plane and odd bytes from the first. For a
        // 4x2 frame, frameSize is 8 and qFrameSize is 2, so out[8] = in[10], out[9] = in[8],
        // out[10] = in[11] and out[11] = in[9]. The input must hold a full 3/2-size frame.
        int frameSize = width * height;
        int qFrameSize = frameSize / 4;
        System.arraycopy(in, 0, out, 0, frameSize); // Y

        // For each sample
        for (int i = 0; i < qFrameSize; i++) {
            out[frameSize + i * 2] = in[frameSize + i + qFrameSize];
            out[frameSize + i * 2 + 1] = in[frameSize + i];
        }
    }

    /**
     * Swap chroma planes; I420 = YYYYUV, YV12 = YYYYVU.
     *
     * @param in YV12.
     * @param out I420.
     * @param width, frame.
     * @param height, frame.
     */
    private void swapChromaPlanes(
            final byte[] in, byte[] out, int width, int height) {
        int frameSize = width * height;
        int qFrameSize = frameSize / 4;
        System.arraycopy(in, 0, out, 0, frameSize); // Y

        // The first chroma plane moves into the second slot and the second into the first, which
        // turns YVU order into YUV.
        System.arraycopy(in, frameSize, out, frameSize + qFrameSize, qFrameSize);
        System.arraycopy(in, frameSize + qFrameSize, out, frameSize, qFrameSize);
    }

    /**
     * Copies the Y plane and interleaves the chroma planes, skipping samples out of range.
     *
     * @param in YV12.
     * @param out semi-planar output.
     * @param width, frame.
     * @param height, frame.
     */
    private void toSemiPlanarNv21(
            final byte[] in, byte[] out, int width, int height) {
        int frameSize = width * height;
        int qFrameSize = frameSize / 4;
        System.arraycopy(in, 0, out, 0, frameSize); // Y

        // Uses the same index mapping as interleaveChromaPlanes, but skips any pair whose output
        // or input index falls outside its array. Those bytes stay zero, so a short input loses
        // chroma instead of throwing.
        for (int i = 0; i < qFrameSize; i++) {
            if (frameSize + i * 2 + 1 + 0 >= out.length ||
                    frameSize + qFrameSize + i >= in.length) {
                continue;
            }
            out[frameSize + i * 2 + 1 - 1] =
                    in[frameSize + qFrameSize + i];
            out[frameSize + i * 2 + 1] =
                    in[frameSize + i];
        }
    }

    /**
     * Swap Cb and Cr.
     *
     * @param in, NV12 data.
     * @param width, of the frame.
     * @param height, of the frame.
     * @return the swapped NV21 data, or null when the input is smaller than one Y plane.
     */
    private byte[] nv12ToNV21(byte[] in, int width, int height) {
        // After the Y plane is copied, each following byte pair is swapped: bytes 10, 20 at
        // frameSize become 20, 10. Input shorter than 3/2 frame leaves zero chroma at the end,
        // input longer than the result is ignored, and an odd trailing byte is skipped.
        int inSize = in.length;
        int frameSize = width * height;

        int resultSize = frameSize * 3 / 2;
        byte[] result = new byte[resultSize];

        // A null result makes the input thread skip the frame and sleep.
        if (frameSize > inSize || frameSize > resultSize) {
            return null;
        }
        System.arraycopy(in, 0, result, 0, frameSize); // Y

        // Swap each chroma pair
        for (int i = frameSize; i < inSize; i += 2) {
            if ((i + 1) >= resultSize || (i + 1) >= inSize) {
                continue;
            }
            result[i] = in[i + 1];
            result[i + 1] = in[i];
        }
        return result;
    }

    /**
     * Both callbacks run on the output thread, and only while the encoder is running.
     */
    public interface YuvEncodeListener {
        void onFormatChanged(MediaFormat format);
        void onBufferEncoded(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo);
    }
}
