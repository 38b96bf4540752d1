/*
 * Encodes frames given as int pixel arrays into H.264 through an Android MediaCodec encoder, which
 * the constructor configures and starts. Callers hand frames to queueBitmap. After start(), one
 * thread takes each frame, converts it to the YUV layout that the chosen encoder color format
 * needs, stamps it from a frame counter and feeds it to the codec. A second thread polls the codec
 * and passes encoded buffers and output format changes to the listener. The volatile running flag
 * is the only thing that ends both loops, and stop() clears it before stopping and releasing the
 * codec.
 */
package com.lanreno.media.codec;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;

import com.lanreno.component.ComponentManager;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class BitmapEncoder {

    private final int TIMEOUT_USEC = 0;
    /**
     * Bits per pixel per frame, used for the bitrate: 1280x720 at 30 fps gives about 30 * 0.5 *
     * 921600 = 13,824,000 bits per second.
     */
    private static final float BPP = 0.5f;

    /**
     * Only BITMAP_FORMAT_ARGB is tested. When the encoder is not planar, any other bitmapFormat
     * value takes the abrgToNv21 path.
     */
    public static final int BITMAP_FORMAT_ARGB = 0x01;
    public static final int BITMAP_FORMAT_ABRG = 0x02;

    private int mWidth;
    private int mHeight;
    private int mFrameRate;

    private MediaCodec mMediaCodec;
    private MediaFormat mMediaFormat;
    /**
     * Written by start() and stop() on the caller's thread and read by both worker loops, so it is
     * volatile.
     */
    private volatile boolean mIsRunning = false;

    /**
     * The queue is unbounded, so put never waits for space, and frames pile up if the encoder
     * falls behind.
     */
    private BlockingQueue<int[]> mYUVQueue;
    private Thread mEncoderThread = null;

    /**
     * Either one of the three YUV420 formats accepted by selectColorFormat or -1. It decides which
     * conversion convertBitmapToNv21 uses.
     */
    private int mColorFormat;
    private int mBitmapFormat;
    private BitmapEncodeListener mOnEncodeResponseListener = null;

    /**
     * Constructor for BitmapEncoder.
     *
     * @param width,     width of the frame to encode.
     * @param height,    height of the frame to encode.
     * @param frameRate, targeted amount of frames that needs to be encoded.
     * @param bitmapFormat, BITMAP_FORMAT_ARGB or BITMAP_FORMAT_ABRG.
     */
    public BitmapEncoder(final int width, final int height,
                         final int frameRate, int bitmapFormat) {
        mWidth = width;
        mHeight = height;
        mFrameRate = frameRate;
        mYUVQueue = new LinkedBlockingQueue<>();
        // The color format must be chosen before the MediaFormat is built, because it is written
        // into KEY_COLOR_FORMAT below.
        mColorFormat = selectColorFormat();
        mBitmapFormat = bitmapFormat;

        mMediaFormat = MediaFormat.createVideoFormat("video/avc",
                mWidth, mHeight);
        mMediaFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, mColorFormat);
        // Frame rate times BPP times pixel count, computed in float and truncated to int.
        mMediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, (int)(mFrameRate * BPP * mWidth * mHeight));
        mMediaFormat.setInteger(MediaFormat.KEY_FRAME_RATE, mFrameRate);
        // Asks the encoder for a key frame every second.
        mMediaFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        try {
            mMediaCodec = MediaCodec.createEncoderByType("video/avc");
        } catch (IOException e) {
            e.printStackTrace();
        }
        // No surface is given, so frames reach the encoder only through the input byte buffers
        // that the encoder thread fills.
        mMediaCodec.configure(mMediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        // The codec is already running when the constructor returns; start() only launches the
        // feeding and draining threads.
        mMediaCodec.start();
    }

    public void setOnEncodeResponseListener(BitmapEncodeListener listener) {
        mOnEncodeResponseListener = listener;
    }

    /**
     * Works before or after start(). The array is queued by reference, so the caller should not
     * modify it afterwards. An interrupt during put drops the frame after printing the trace.
     */
    public void queueBitmap(int[] bitmap) {
        if (mYUVQueue != null) {
            try {
                mYUVQueue.put(bitmap);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Starts the encoder and output threads.
     */
    public void start() {
        // The flag is set before the threads start, so their while loops do not exit on their
        // first check.
        mIsRunning = true;
        startEncoderThread();
        startOutputThread();
    }

    /**
     * Clears the flag first so that neither loop begins another pass, then interrupts the encoder
     * thread to wake it from take(). The output thread is not interrupted; it ends on the flag,
     * and any IllegalStateException from a codec call that races with release is caught inside its
     * loop.
     */
    public void stop() {
        mIsRunning = false;
        if (mEncoderThread != null) {
            mEncoderThread.interrupt();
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

    private byte[] convertBitmap(int[] data, int width, int height) {
        return convertBitmapToNv21(data, width, height);
    }

    /**
     * Start the input thread.
     */
    private void startEncoderThread() {
        mEncoderThread = new Thread(new Runnable() {
            @Override
            public void run() {
                int[] input;
                byte[] converted;
                long presentationTimeUs;
                int inputBufferIndex;
                byte[] outData;
                long frameIndex = 0;

                while (mIsRunning) {
                    try {
                        // take() blocks until a frame arrives. The interrupt sent by stop()
                        // surfaces here and ends the thread.
                        input = mYUVQueue.take();
                    } catch (InterruptedException ex) {
                        ex.printStackTrace();
                        break;
                    }
                    if (input == null) continue;
                    converted = convertBitmap(input, mWidth, mHeight);
                    if (converted != null) {
                        try {
                            // A timeout of -1 waits indefinitely for a free input buffer, so the
                            // encoder sets the pace of this thread.
                            inputBufferIndex = mMediaCodec.dequeueInputBuffer(-1);
                            if (inputBufferIndex >= 0) {
                                // Timestamps come from the count of frames queued, not from wall
                                // time: at 30 fps the frame with index 2 gets 66,666 us.
                                presentationTimeUs = frameTimeUs(frameIndex);
                                // The buffer is cleared before writing, which resets its position
                                // to 0 and its limit to capacity, so put() writes from the start.
                                ByteBuffer inputBuffer = mMediaCodec.getInputBuffer(inputBufferIndex);
                                ((Buffer) inputBuffer).clear();
                                inputBuffer.put(converted, 0, converted.length);
                                outData = converted;
                                mMediaCodec.queueInputBuffer(
                                        inputBufferIndex, 0, outData.length, presentationTimeUs, 0
                                );
                                // The counter advances only after a successful queue, so dropped
                                // frames leave no gap in the timestamps.
                                frameIndex++;
                            }
                        } catch (Throwable t) {
                            // Catching Throwable keeps one failing frame from ending the encoder
                            // thread.
                            t.printStackTrace();
                        }
                    } else {
                        // Conversion failed; wait before the next frame.
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
        mEncoderThread.start();
    }

    private void startOutputThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int mOutputBufferIndex;
                MediaCodec.BufferInfo mBufferInfo;
                while (mIsRunning) {
                    try {
                        mBufferInfo = new MediaCodec.BufferInfo();
                        // A timeout of 0 returns at once, so this loop polls the codec
                        // continuously while the flag is set.
                        mOutputBufferIndex = mMediaCodec.dequeueOutputBuffer(
                                mBufferInfo, 0
                        );
                        // Only use ByteBuffer.
                        while (mOutputBufferIndex >= 0) {
                            // Each ready buffer goes to the listener and is then released back to
                            // the codec, so the listener must finish with it, or copy it, before
                            // returning. The inner loop drains every buffer that is ready.
                            ByteBuffer outputBuffer = mMediaCodec.getOutputBuffer(mOutputBufferIndex);
                            if (mOnEncodeResponseListener != null) {
                                mOnEncodeResponseListener.onBufferEncoded(
                                        outputBuffer, mBufferInfo
                                );
                            }
                            mMediaCodec.releaseOutputBuffer(mOutputBufferIndex, false);
                            mOutputBufferIndex = mMediaCodec.dequeueOutputBuffer(
                                    mBufferInfo, 0
                            );
                        }
                        // -2 is MediaCodec.INFO_OUTPUT_FORMAT_CHANGED. The new format overwrites
                        // the configured one in mMediaFormat before it is reported. Other negative
                        // codes fall through to the next poll.
                        if (mOutputBufferIndex == -2) {
                            mMediaFormat = mMediaCodec.getOutputFormat();
                            if (mOnEncodeResponseListener != null) {
                                mOnEncodeResponseListener.onFormatChanged(mMediaFormat);
                            }
                        }
                    } catch (IllegalStateException e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }


    /**
     * Get the presentationtime in Microseconds.
     *
     * @param frameIndex, which frame we need to stamp.
     * @return time in microseconds.
     */
    private long frameTimeUs(long frameIndex) {
        // frameIndex is long, so the multiplication is done in long, and integer division then
        // truncates: at 30 fps frame 1 gives 33,333 us. A frame rate of zero throws
        // ArithmeticException.
        return 1000000 * frameIndex / mFrameRate;
    }

    /**
     * Get the color format of the encoder.
     */
    private int selectColorFormat() {
        // Takes the first encoder in MediaCodecList that lists "video/avc"; the check at the top
        // of the loop stops the scan once one is found. It then returns the first of that
        // encoder's color formats that is planar, semi-planar or packed semi-planar YUV420, in the
        // encoder's own order, or -1 if none matches.
        int numCodecs = MediaCodecList.getCodecCount();
        MediaCodecInfo codecInfo = null;
        for (int i = 0; i < numCodecs; i++) {
            if (codecInfo != null) {
                break;
            }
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
            }
        }
        MediaCodecInfo.CodecCapabilities capabilities = codecInfo.getCapabilitiesForType("video/avc");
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
        return -1;
    }

    /**
     * The planar branch ignores mBitmapFormat. For any other encoder format, ARGB input goes
     * through argbToNv21 and then nv21ToNv12 from the ComponentManager YUV API, and every other
     * bitmap format goes through abrgToNv21 alone.
     */
    private byte[] convertBitmapToNv21(final int[] data, int width, int height) {
        // Planar encoder input is converted here, everything else by the YUV component
        if (mColorFormat == (
                MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar)) {
            return argbToI420(data, width, height);
        }

        if (mBitmapFormat == (BITMAP_FORMAT_ARGB)) {
            // Semi-planar encoder input expects NV12
            return ComponentManager.getInstance().getYuvApi().nv21ToNv12(
                    ComponentManager.getInstance().getYuvApi().argbToNv21(data, width, height), width, height);
        }
        return ComponentManager.getInstance().getYuvApi().abrgToNv21(data, width, height);
    }

    /**
     * Converts ARGB pixels to a planar I420 frame.
     *
     * @param data   are the input frames as A bit color
     * @param width  of the frame to encode
     * @param height of the frame to encode
     * @return byte array of the frame encoded with the I420 format as it needs to be input to the codec
     */
    private byte[] argbToI420(final int[] data, int width, int height) {
        // The output is a full Y plane followed by a U plane and then a V plane, each a quarter of
        // its size. For 4x2 pixels, Y takes bytes 0 to 7, U starts at 8 and V at 10, for 12 bytes
        // in total.
        final int frameSize = width * height;
        byte[] output = new byte[frameSize * 3 / 2];
        int yIndex = 0;
        int uIndex = frameSize;
        int vIndex = frameSize * 5 / 4;

        int i = 0;
        for (int j = 0; j < height; j++) {
            for (i = 0; i < width; i++) {
                final int a = data[j * width + i];

                // The alpha byte is masked off; R, G and B come only from the low 24 bits.
                final int rgb = a & 0xFFFFFF;
                final int B = (rgb) & 0xFF;
                final int G = (rgb >> 8) & 0xFF;
                final int R = (rgb >> 16) & 0xFF;

                // Y Value
                int Y = ((66 * R + 129 * G + 25 * B + 128) >> 8) + 16;
                // These integer weights give BT.601 limited-range luma. White (255, 255, 255)
                // gives ((220 * 255 + 128) >> 8) + 16 = 235, and black gives 16. The clamp holds Y
                // between 16 and 255.
                Y = ((Y >= 16) ? ((Y <= 255) ? Y : 255) : 16);
                output[yIndex++] = (byte) Y;

                // U Value
                if (j % 2 == 0) {
                    // Chroma is taken only from even rows, with no averaging. An even column
                    // writes a U sample and the odd column after it writes a V sample, so each
                    // even row adds width / 2 samples to each plane.
                    if (i % 2 == 0) {
                        // For a gray pixel (R = G = B) the weights sum to zero (-38 - 74 + 112),
                        // so U comes out as 128; the V weights also cancel.
                        int U = ((-38 * R - 74 * G + 112 * B + 128) >> 8) + 128;
                        U = ((U >= 0) ? ((U <= 255) ? U : 255) : 0);
                        output[uIndex++] = (byte) U;
                    } else {
                        // V Value
                        int V = ((112 * R - 94 * G - 18 * B + 128) >> 8) + 128;
                        V = ((V >= 0) ? ((V <= 255) ? V : 255) : 0);
                        output[vIndex++] = (byte) V;
                    }
                }
            }
        }

        return output;
    }

    /**
     * Both callbacks run on the output thread. The buffer passed to onBufferEncoded is released as
     * soon as the call returns.
     */
    public interface BitmapEncodeListener {
        void onFormatChanged(MediaFormat format);
        void onBufferEncoded(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo);
    }
}
