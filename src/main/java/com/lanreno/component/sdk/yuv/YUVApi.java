/*
 * Declares conversions from packed int pixel arrays to NV21 and from NV21 to I420 and NV12. It
 * also declares compressYUV, which takes the source size, a center point, eyepiece dimensions and
 * a fullsize flag.
 */
package com.lanreno.component.sdk.yuv;

public interface YUVApi {

    byte[] compressYUV(byte[] srcImage, int srcWidth, int srcHeight, int centerX, int centerY,
                       int eyepieceWidth, int eyepieceHeight, boolean fullsize);

    byte[] argbToNv21(int[] data, int width, int height);

    byte[] abrgToNv21(int[] data, int width, int height);

    byte[] nv21Toi420(byte[] srcNV21Data, int width, int height);

    byte[] nv21ToNv12(byte[] data, int width, int height);

}
