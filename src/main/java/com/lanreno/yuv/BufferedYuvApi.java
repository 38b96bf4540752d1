/*
 * Implements YUVApi on the native YUVUtils conversions, reusing one buffer per output format
 * across calls. Each method returns that internal array, so a later call writing the same buffer
 * overwrites a result a caller may still hold.
 */
package com.lanreno.yuv;

import com.lanreno.component.sdk.yuv.YUVApi;

public class BufferedYuvApi implements YUVApi {
    private byte[] i420Buffer = null;
    private byte[] nv21Buffer = null;
    private byte[] nv12Buffer = null;

    @Override
    public byte[] compressYUV(byte[] data, int srcWidth, int srcHeight, int dstWidth, int dstHeight, int scale, int rotation, boolean mirror) {
        // Writes I420 at the destination size first, then repacks it as NV21.
        i420Buffer = allocateBuffer(i420Buffer, dstWidth, dstHeight);
        YUVUtils.compressYUV(data, srcWidth, srcHeight, i420Buffer, dstWidth, dstHeight, scale, rotation, mirror);
        nv21Buffer = allocateBuffer(nv21Buffer, dstWidth, dstHeight);
        YUVUtils.i420ToNv21(i420Buffer, dstWidth, dstHeight, nv21Buffer);

        return nv21Buffer;
    }

    @Override
    public byte[] argbToNv21(int[] data, int width, int height) {
        i420Buffer = allocateBuffer(i420Buffer, width, height);
        YUVUtils.argbToI420(data, width, height, i420Buffer);
        nv21Buffer = allocateBuffer(nv21Buffer, width, height);
        YUVUtils.i420ToNv21(i420Buffer, width, height, nv21Buffer);

        return nv21Buffer;
    }

    @Override
    public byte[] abrgToNv21(int[] data, int width, int height) {
        i420Buffer = allocateBuffer(i420Buffer, width, height);
        YUVUtils.abgrToI420(data, width, height, i420Buffer);
        nv21Buffer = allocateBuffer(nv21Buffer, width, height);
        YUVUtils.i420ToNv21(i420Buffer, width, height, nv21Buffer);

        return nv21Buffer;
    }

    @Override
    public byte[] nv21Toi420(byte[] data, int width, int height) {
        i420Buffer = allocateBuffer(i420Buffer, width, height);
        YUVUtils.nv21Toi420(data, width, height, i420Buffer);

        // This is the same array the other conversions use as their I420 stage.
        return i420Buffer;
    }

    @Override
    public byte[] nv21ToNv12(byte[] data, int width, int height) {
        nv12Buffer = allocateBuffer(nv12Buffer, width, height);
        YUVUtils.nv21ToNv12(data, width, height, nv12Buffer);

        return nv12Buffer;
    }

    private byte[] allocateBuffer(byte[] buffer, int width, int height) {
        // One full-size luma plane plus two quarter-size chroma planes, so 640x480 gives 460800
        // bytes; a buffer is replaced only when missing or of another length.
        int size = width * height * 3 / 2;

        if (null == buffer) {
            buffer = new byte[size];
        }

        if (buffer.length != size) {
            buffer = new byte[size];
        }

        return buffer;
    }
}
