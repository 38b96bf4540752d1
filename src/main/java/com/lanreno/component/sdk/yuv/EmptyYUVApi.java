/*
 * Implements the image conversion interface without converting anything. Every method ignores its
 * inputs and returns a new zero-length byte array, never null, so callers get empty output rather
 * than an exception.
 */
package com.lanreno.component.sdk.yuv;

public class EmptyYUVApi implements YUVApi {
    @Override
    public byte[] compressYUV(byte[] srcImage, int srcWidth, int srcHeight, int centerX, int centerY,
                          int eyepieceWidth, int eyepieceHeight, boolean fullsize) {
        return new byte[0];
    }

    @Override
    public byte[] argbToNv21(int[] argb, int width, int height) {
        return new byte[0];
    }

    @Override
    public byte[] abrgToNv21(int[] argb, int width, int height) {
        return new byte[0];
    }

    @Override
    public byte[] nv21Toi420(byte[] nv21, int width, int height) {
        return new byte[0];
    }

    @Override
    public byte[] nv21ToNv12(byte[] nv21, int width, int height) {
        return new byte[0];
    }
}
