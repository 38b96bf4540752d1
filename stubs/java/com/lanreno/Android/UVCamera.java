/*
 * Stand-in for the native UVCamera library (com.lanreno.Android.UVCamera) that UsbCamera and
 * UsbCameraManager call: the static UVCam_* members they use, acting as one attached USB camera.
 * The camera lists MJPG and YUYV frame formats and a size list per format (both lists reported,
 * so sizes repeat), keeps its controls within their ranges, and delivers real frames of the chosen
 * size: a moving colour-bar scene with the controls applied, as YUYV (YUY2) or as JPEG (MJPG, encoded with Bitmap.compress).
 * Range queries fill min into the first array and max into the second, as every caller reads them.
 */
package com.lanreno.Android;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public class UVCamera {
    private static final long CAMERA_ID = 0x0c45_6366L;
    private static final int FORMAT_MJPG = 0x47504a4d;
    private static final int FORMAT_YUYV = 0x56595559;
    private static final int[][] MJPG_SIZES = {{2592, 1944}, {2048, 1536}, {1920, 1080}, {1600, 1200},
            {1280, 960}, {1280, 720}, {640, 480}};
    private static final int[][] YUYV_SIZES = {{1280, 960}, {1280, 720}, {640, 480}};
    private static final long FRAME_INTERVAL_MS = 66;

    /** name -> {min, max, value} */
    private static final Map<String, int[]> controls = new HashMap<>();
    private static boolean open, autoExposure = true, autoWb = true, flip, mirror;
    private static int format = FORMAT_MJPG, width = 640, height = 480, frameNo;
    private static long nextFrameAt;

    static {
        controls.put("Brightness", new int[]{-64, 64, 0});
        controls.put("Contrast", new int[]{0, 100, 50});
        controls.put("Saturation", new int[]{0, 100, 64});
        controls.put("Hue", new int[]{-180, 180, 0});
        controls.put("Gamma", new int[]{100, 500, 300});
        controls.put("Gain", new int[]{0, 100, 0});
        controls.put("Sharpness", new int[]{0, 100, 50});
        controls.put("Exposure", new int[]{1, 5000, 156});
        controls.put("WB", new int[]{2800, 6500, 4600});
    }

    public static synchronized int UVCam_findAllCamera(long[] list) {
        list[0] = CAMERA_ID;
        return 1;
    }

    public static synchronized boolean UVCam_openCamera(long id) {
        if (id != CAMERA_ID) return false;
        open = true;
        return true;
    }

    public static synchronized void UVCam_closeCamera(long id) {
        if (id == CAMERA_ID) open = false;
    }

    public static synchronized void UVCam_releaseCamera(long id) {
        UVCam_closeCamera(id);
    }

    public static synchronized void UVCam_getFrameFormatList(long id, int[] formats) {
        if (id != CAMERA_ID) return;
        formats[0] = FORMAT_YUYV;
        formats[1] = FORMAT_MJPG;
    }

    public static synchronized void UVCam_setFrameFormat(long id, int fourcc) {
        if (id == CAMERA_ID && (fourcc == FORMAT_MJPG || fourcc == FORMAT_YUYV)) format = fourcc;
    }

    public static synchronized int UVCam_getBinningCount(long id) {
        return id == CAMERA_ID ? MJPG_SIZES.length + YUYV_SIZES.length : 0;
    }

    public static synchronized void UVCam_getBinningList(long id, int[] w, int[] h) {
        if (id != CAMERA_ID) return;
        int n = 0;
        for (int[][] list : new int[][][]{MJPG_SIZES, YUYV_SIZES}) {
            for (int[] s : list) {
                if (n < w.length && n < h.length) {
                    w[n] = s[0];
                    h[n] = s[1];
                }
                n++;
            }
        }
    }

    /** 0 when the open camera streams that size in its current format, -1 otherwise. */
    public static synchronized int UVCam_setBinning(long id, int w, int h) {
        if (id != CAMERA_ID || !open) return -1;
        for (int[] s : format == FORMAT_MJPG ? MJPG_SIZES : YUYV_SIZES) {
            if (s[0] == w && s[1] == h) {
                width = w;
                height = h;
                return 0;
            }
        }
        return -1;
    }

    /** Waits for the next frame (about 15 a second) and copies it in; false when none can come. */
    public static boolean UVCam_getRawData(long id, byte[] data, int[] length) {
        long wait;
        synchronized (UVCamera.class) {
            if (id != CAMERA_ID || !open) return false;
            long now = System.currentTimeMillis();
            wait = nextFrameAt - now;
            nextFrameAt = Math.max(now, nextFrameAt) + FRAME_INTERVAL_MS;
        }
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                return false;
            }
        }
        synchronized (UVCamera.class) {
            if (!open) return false;
            return frame(width, height, data, length);
        }
    }

    /** A still of the given size in the current stream format; fmt (4 from the app) is not used. */
    public static synchronized void UVCam_CaptureImage(long id, int w, int h, int fmt, byte[] data, int[] length) {
        if (id == CAMERA_ID && open) frame(w, h, data, length);
    }

    private static boolean frame(int w, int h, byte[] data, int[] length) {
        int[] argb = render(w, h);
        byte[] out;
        if (format == FORMAT_MJPG) {
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            Bitmap bitmap = Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            bitmap.recycle();
            out = jpeg.toByteArray();
        } else {
            out = yuyv(argb, w, h);
        }
        if (out.length > data.length) return false;
        System.arraycopy(out, 0, data, 0, out.length);
        length[0] = out.length;
        frameNo++;
        return true;
    }

    /** Colour bars that move a step each frame, a grey ramp below; brightness, contrast, gain, saturation, mirror, flip. */
    private static int[] render(int w, int h) {
        int[] bars = {0xffffff, 0xffff00, 0x00ffff, 0x00ff00, 0xff00ff, 0xff0000, 0x0000ff, 0x000000};
        int offset = get("Brightness") + get("Gain"), contrast = get("Contrast"), sat = get("Saturation");
        int[] out = new int[w * h];
        int shift = frameNo * 8;
        for (int y = 0; y < h; y++) {
            int sy = flip ? h - 1 - y : y;
            for (int x = 0; x < w; x++) {
                int sx = mirror ? w - 1 - x : x;
                int rgb = sy < h * 3 / 4 ? bars[((sx + shift) % w) * bars.length / w] : (sx * 255 / w) * 0x010101;
                int r = rgb >> 16 & 0xff, g = rgb >> 8 & 0xff, b = rgb & 0xff;
                int grey = (r * 77 + g * 150 + b * 29) >> 8;
                r = clamp(((grey + (r - grey) * sat / 64) - 128) * contrast / 50 + 128 + offset);
                g = clamp(((grey + (g - grey) * sat / 64) - 128) * contrast / 50 + 128 + offset);
                b = clamp(((grey + (b - grey) * sat / 64) - 128) * contrast / 50 + 128 + offset);
                out[y * w + x] = 0xff000000 | r << 16 | g << 8 | b;
            }
        }
        return out;
    }

    /** BT.601 studio range, chroma from each pixel pair. */
    private static byte[] yuyv(int[] argb, int w, int h) {
        byte[] out = new byte[w * h * 2];
        for (int i = 0; i + 1 < argb.length; i += 2) {
            int u = 0, v = 0;
            for (int k = 0; k < 2; k++) {
                int r = argb[i + k] >> 16 & 0xff, g = argb[i + k] >> 8 & 0xff, b = argb[i + k] & 0xff;
                out[(i + k) * 2] = (byte) clamp(((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                u += ((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128;
                v += ((112 * r - 94 * g - 18 * b + 128) >> 8) + 128;
            }
            out[i * 2 + 1] = (byte) clamp(u / 2);
            out[i * 2 + 3] = (byte) clamp(v / 2);
        }
        return out;
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }

    private static int get(String name) {
        return controls.get(name)[2];
    }

    private static void set(String name, int value) {
        int[] c = controls.get(name);
        c[2] = Math.max(c[0], Math.min(c[1], value));
    }

    private static void range(String name, int[] min, int[] max) {
        min[0] = controls.get(name)[0];
        max[0] = controls.get(name)[1];
    }

    public static synchronized int UVCam_getHue(long id) { return get("Hue"); }
    public static synchronized void UVCam_setHue(long id, int v) { set("Hue", v); }
    public static synchronized void UVCam_getHueRange(long id, int[] min, int[] max) { range("Hue", min, max); }
    public static synchronized int UVCam_getGamma(long id) { return get("Gamma"); }
    public static synchronized void UVCam_setGamma(long id, int v) { set("Gamma", v); }
    public static synchronized void UVCam_getGammaRange(long id, int[] min, int[] max) { range("Gamma", min, max); }
    public static synchronized int UVCam_getSaturation(long id) { return get("Saturation"); }
    public static synchronized void UVCam_setSaturation(long id, int v) { set("Saturation", v); }
    public static synchronized void UVCam_getSaturationRange(long id, int[] min, int[] max) { range("Saturation", min, max); }
    public static synchronized int UVCam_getBrightness(long id) { return get("Brightness"); }
    public static synchronized void UVCam_setBrightness(long id, int v) { set("Brightness", v); }
    public static synchronized void UVCam_getBrightnessRange(long id, int[] min, int[] max) { range("Brightness", min, max); }
    public static synchronized int UVCam_getContrast(long id) { return get("Contrast"); }
    public static synchronized void UVCam_setContrast(long id, int v) { set("Contrast", v); }
    public static synchronized void UVCam_getContrastRange(long id, int[] min, int[] max) { range("Contrast", min, max); }
    public static synchronized int UVCam_getGain(long id) { return get("Gain"); }
    public static synchronized void UVCam_setGain(long id, int v) { set("Gain", v); }
    public static synchronized void UVCam_getGainRange(long id, int[] min, int[] max) { range("Gain", min, max); }
    public static synchronized int UVCam_getSharpness(long id) { return get("Sharpness"); }
    public static synchronized void UVCam_setSharpness(long id, int v) { set("Sharpness", v); }
    public static synchronized void UVCam_getSharpnessRange(long id, int[] min, int[] max) { range("Sharpness", min, max); }
    public static synchronized int UVCam_getExposure(long id) { return get("Exposure"); }
    public static synchronized void UVCam_setExposure(long id, int v) { set("Exposure", v); }
    public static synchronized void UVCam_getExposureRange(long id, int[] min, int[] max) { range("Exposure", min, max); }
    public static synchronized int UVCam_getWB(long id) { return get("WB"); }
    public static synchronized void UVCam_setWB(long id, int v) { set("WB", v); }
    public static synchronized void UVCam_getWBRange(long id, int[] min, int[] max) { range("WB", min, max); }

    public static synchronized boolean UVCam_queryAutoExposure(long id) { return autoExposure; }
    public static synchronized void UVCam_setExposureAuto(long id, boolean on) { autoExposure = on; }
    public static synchronized boolean UVCam_getAutoWhiteBalance(long id) { return autoWb; }
    public static synchronized void UVCam_setWhiteBalance(long id, boolean on) { autoWb = on; }
    public static synchronized void UVCam_setFlip(long id, boolean on) { flip = on; }
    public static synchronized void UVCam_setMirror(long id, boolean on) { mirror = on; }
}
