/*
 * Native method bindings to the "yuv" library; each method writes its result into the destination
 * array the caller passes.
 */
package com.lanreno.yuv;

public class YUVUtils {
    static {
        // Throws UnsatisfiedLinkError during class initialization if the library cannot be loaded.
        System.loadLibrary("yuv");
    }

    public static native void compressYUV(byte[] data, int srcWidth, int srcHeight, byte[] dstYuv, int dstWidth, int dstHeight, int scale, int rotation, boolean mirror);
    public static native void argbToI420(int[] srcArgb, int srcWidth, int srcHeight, byte[] dstYuv);
    public static native void abgrToI420(int[] srcRgb, int srcWidth, int srcHeight, byte[] dstYuv);
    public static native void i420ToNv21(byte[] srcYuv, int srcWidth, int srcHeight, byte[] dstYuv);
    public static native void nv21Toi420(byte[] srcYuv, int srcWidth, int srcHeight, byte[] dstYuv);
    public static native void nv21ToNv12(byte[] srcYuv, int srcWidth, int srcHeight, byte[] dstYuv);
}
