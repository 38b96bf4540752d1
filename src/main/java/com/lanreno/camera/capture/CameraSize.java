/*
 * A plain width and height pair, plus the integer codes for preview modes and capture megapixel
 * counts that AbstractCameraSizes matches sizes against.
 */
package com.lanreno.camera.capture;

public class CameraSize {
    /**
     * These are the codes previewSizeIndex returns; -1 there means no mode.
     */
    public static final int PREVIEW_SIZE_4X3 = 0;
    public static final int PREVIEW_SIZE_16X9 = 1;
    public static final int PREVIEW_SIZE_4X3HS = 2;

    // Megapixels
    public static final int CAPTURED_PICTURE_SIZE_1M = 1;
    public static final int CAPTURED_PICTURE_SIZE_2M = 2;
    public static final int CAPTURED_PICTURE_SIZE_3M = 3;
    public static final int CAPTURED_PICTURE_SIZE_5M = 5;

    public int width;
    public int height;

    public CameraSize(int w, int h) {
        width = w;
        height = h;
    }
}
