/*
 * Replaces YuvImage.compressToJpeg so camera code that encodes preview frames gets real JPEG bytes
 * in tests.
 */
package com.lanreno.camera;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.OutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * The host's YUV-to-JPEG encoder, which Robolectric's graphics lack (its YuvImage.compressToJpeg
 * writes nothing and returns false): NV21 and YUY2 (BT.601 studio range) converted to ARGB for the
 * rectangle and compressed with Bitmap.compress. Use with @Config(shadows = HostYuvImage.class).
 */
@Implements(YuvImage.class)
public class HostYuvImage {
    @RealObject
    private YuvImage real;

    @Implementation
    protected boolean compressToJpeg(Rect rect, int quality, OutputStream stream) {
        int w = real.getWidth(), h = real.getHeight();
        // Right and bottom are exclusive, so a rectangle of the full image passes; an empty
        // rectangle is refused like one that sticks out.
        if (rect.left < 0 || rect.top < 0 || rect.right > w || rect.bottom > h || rect.isEmpty()) {
            throw new IllegalArgumentException("rectangle is not inside the image");
        }
        byte[] d = real.getYuvData();
        // Every format other than NV21 is read as YUY2.
        boolean nv21 = real.getYuvFormat() == ImageFormat.NV21;
        int[] argb = new int[rect.width() * rect.height()];
        for (int y = rect.top; y < rect.bottom; y++) {
            for (int x = rect.left; x < rect.right; x++) {
                int luma, u, v;
                if (nv21) {
                    // NV21 holds the w×h luma plane, then one row of interleaved V,U bytes per two
                    // image rows; x & ~1 makes both pixels of a pair share chroma. For w=4, h=2,
                    // x=3, y=1: c = 8 + 0 + 2, so V is d[10] and U is d[11].
                    int c = w * h + (y / 2) * w + (x & ~1);
                    luma = d[y * w + x] & 0xff;
                    v = d[c] & 0xff;
                    u = d[c + 1] & 0xff;
                } else {
                    // YUY2 packs two pixels in four bytes as Y0 U Y1 V; for w=4, x=3, y=0 the pair
                    // starts at byte 4, luma is d[6], U is d[5] and V is d[7].
                    int pair = (y * w + (x & ~1)) * 2;
                    luma = d[(y * w + x) * 2] & 0xff;
                    u = d[pair + 1] & 0xff;
                    v = d[pair + 3] & 0xff;
                }
                // Fixed-point BT.601 with coefficients scaled by 256 and +128 to round: luma 16
                // with neutral chroma gives 0, luma 235 gives (298 × 219 + 128) >> 8 = 255.
                int c = 298 * (luma - 16), dd = u - 128, e = v - 128;
                int r = clamp((c + 409 * e + 128) >> 8);
                int g = clamp((c - 100 * dd - 208 * e + 128) >> 8);
                int b = clamp((c + 516 * dd + 128) >> 8);
                argb[(y - rect.top) * rect.width() + x - rect.left] = 0xff000000 | r << 16 | g << 8 | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, rect.width(), rect.height(), Bitmap.Config.ARGB_8888);
        boolean ok = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
        // The bitmap exists only for this call, so it is recycled once compressed; the result of
        // compress is returned unchanged.
        bitmap.recycle();
        return ok;
    }

    private static int clamp(int v) {
        return Math.max(0, Math.min(255, v));
    }
}
