/*
 * Stand-in for the native library "yuv" that com.lanreno.yuv.YUVUtils loads (a libyuv wrapper).
 * It does the conversions itself, with libyuv's meanings: "ARGB" is an int 0xAARRGGBB, "ABGR" an
 * int 0xAABBGGRR, I420 is Y then U then V (quarter planes), NV21 is Y then V/U pairs, NV12 is Y
 * then U/V pairs; RGB to YUV uses libyuv's BT.601 studio-range integer formulas, chroma from the
 * 2x2 average. Arrays too short for the sizes given raise ArrayIndexOutOfBoundsException.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static int tooShort(JNIEnv *env, jarray a, jsize need) {
    if (a == NULL || (*env)->GetArrayLength(env, a) < need) {
        jclass c = (*env)->FindClass(env, "java/lang/ArrayIndexOutOfBoundsException");
        if (c != NULL) (*env)->ThrowNew(env, c, "yuv: array shorter than the frame size");
        return 1;
    }
    return 0;
}

static unsigned char clamp255(int v) { return (unsigned char) (v < 0 ? 0 : v > 255 ? 255 : v); }

/* abgr != 0: the int is 0xAABBGGRR, else 0xAARRGGBB. */
static void rgbToI420(const jint *px, int w, int h, int abgr, unsigned char *dst) {
    unsigned char *y = dst, *u = dst + w * h, *v = u + (w / 2) * (h / 2);
    for (int j = 0; j < h; j++) {
        for (int i = 0; i < w; i++) {
            unsigned int p = (unsigned int) px[j * w + i];
            int r = abgr ? (p & 0xff) : ((p >> 16) & 0xff), g = (p >> 8) & 0xff;
            int b = abgr ? ((p >> 16) & 0xff) : (p & 0xff);
            y[j * w + i] = clamp255((66 * r + 129 * g + 25 * b + 0x1080) >> 8);
        }
    }
    for (int j = 0; j < h / 2; j++) {
        for (int i = 0; i < w / 2; i++) {
            int r = 0, g = 0, b = 0;
            for (int k = 0; k < 4; k++) {
                unsigned int p = (unsigned int) px[(2 * j + k / 2) * w + 2 * i + k % 2];
                r += abgr ? (p & 0xff) : ((p >> 16) & 0xff);
                g += (p >> 8) & 0xff;
                b += abgr ? ((p >> 16) & 0xff) : (p & 0xff);
            }
            r = (r + 2) >> 2; g = (g + 2) >> 2; b = (b + 2) >> 2;
            u[j * (w / 2) + i] = clamp255((112 * b - 74 * g - 38 * r + 0x8080) >> 8);
            v[j * (w / 2) + i] = clamp255((112 * r - 94 * g - 18 * b + 0x8080) >> 8);
        }
    }
}

static void argbCall(JNIEnv *env, jintArray src, jint w, jint h, jbyteArray dst, int abgr) {
    if (w <= 0 || h <= 0 || tooShort(env, src, w * h) || tooShort(env, dst, w * h * 3 / 2)) return;
    jint *px = (*env)->GetIntArrayElements(env, src, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, dst, NULL);
    rgbToI420(px, w, h, abgr, (unsigned char *) out);
    (*env)->ReleaseIntArrayElements(env, src, px, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, dst, out, 0);
}

JNIEXPORT void JNICALL Java_com_lanreno_yuv_YUVUtils_argbToI420(JNIEnv *env, jclass c,
        jintArray src, jint w, jint h, jbyteArray dst) {
    argbCall(env, src, w, h, dst, 0);
}

JNIEXPORT void JNICALL Java_com_lanreno_yuv_YUVUtils_abgrToI420(JNIEnv *env, jclass c,
        jintArray src, jint w, jint h, jbyteArray dst) {
    argbCall(env, src, w, h, dst, 1);
}

/* Y plane copied; mode 0: I420 -> NV21, 1: NV21 -> I420, 2: NV21 -> NV12. */
static void chromaCall(JNIEnv *env, jbyteArray src, jint w, jint h, jbyteArray dst, int mode) {
    int ySize = w * h, q = (w / 2) * (h / 2);
    if (w <= 0 || h <= 0 || tooShort(env, src, ySize + 2 * q) || tooShort(env, dst, ySize + 2 * q)) return;
    jbyte *in = (*env)->GetByteArrayElements(env, src, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, dst, NULL);
    memmove(out, in, ySize);
    jbyte *ci = in + ySize, *co = out + ySize;
    for (int i = 0; i < q; i++) {
        if (mode == 0) {          /* I420 U,V planes -> V/U pairs */
            co[2 * i] = ci[q + i];
            co[2 * i + 1] = ci[i];
        } else if (mode == 1) {   /* V/U pairs -> U plane, V plane */
            co[i] = ci[2 * i + 1];
            co[q + i] = ci[2 * i];
        } else {                  /* V/U pairs -> U/V pairs */
            jbyte vv = ci[2 * i];
            co[2 * i] = ci[2 * i + 1];
            co[2 * i + 1] = vv;
        }
    }
    (*env)->ReleaseByteArrayElements(env, src, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, dst, out, 0);
}

JNIEXPORT void JNICALL Java_com_lanreno_yuv_YUVUtils_i420ToNv21(JNIEnv *env, jclass c,
        jbyteArray src, jint w, jint h, jbyteArray dst) {
    chromaCall(env, src, w, h, dst, 0);
}

JNIEXPORT void JNICALL Java_com_lanreno_yuv_YUVUtils_nv21Toi420(JNIEnv *env, jclass c,
        jbyteArray src, jint w, jint h, jbyteArray dst) {
    chromaCall(env, src, w, h, dst, 1);
}

JNIEXPORT void JNICALL Java_com_lanreno_yuv_YUVUtils_nv21ToNv12(JNIEnv *env, jclass c,
        jbyteArray src, jint w, jint h, jbyteArray dst) {
    chromaCall(env, src, w, h, dst, 2);
}

/* One plane resampled (nearest sample, or bilinear when filter != 0), then rotated and mirrored. */
static void planeScale(const unsigned char *s, int sw, int sh, unsigned char *d, int dw, int dh,
        int filter, int rotation, int mirror) {
    /* the scaled plane has dw x dh samples before rotation, dh x dw after a quarter turn */
    int turn = rotation == 90 || rotation == 270;
    int pw = turn ? dh : dw, ph = turn ? dw : dh;
    for (int j = 0; j < ph; j++) {
        for (int i = 0; i < pw; i++) {
            int x = mirror ? pw - 1 - i : i, y = j, ox, oy;   /* position in the output plane */
            if (rotation == 90) { ox = y; oy = pw - 1 - x; }
            else if (rotation == 180) { ox = pw - 1 - x; oy = ph - 1 - y; }
            else if (rotation == 270) { ox = ph - 1 - y; oy = x; }
            else { ox = x; oy = y; }
            /* (ox, oy) is the sample of the unrotated dw x dh plane */
            int val;
            if (filter == 0) {
                val = s[(oy * sh / dh) * sw + ox * sw / dw];
            } else {
                int fx = dw > 1 ? ox * (sw - 1) * 256 / (dw - 1) : 0;
                int fy = dh > 1 ? oy * (sh - 1) * 256 / (dh - 1) : 0;
                int x0 = fx >> 8, y0 = fy >> 8, ax = fx & 255, ay = fy & 255;
                int x1 = x0 + 1 < sw ? x0 + 1 : x0, y1 = y0 + 1 < sh ? y0 + 1 : y0;
                int top = s[y0 * sw + x0] * (256 - ax) + s[y0 * sw + x1] * ax;
                int bot = s[y1 * sw + x0] * (256 - ax) + s[y1 * sw + x1] * ax;
                val = (top * (256 - ay) + bot * ay + 32768) >> 16;
            }
            d[j * pw + i] = (unsigned char) val;
        }
    }
}

/* NV21 source -> I420 of dstWidth x dstHeight (scale = filter mode), rotated by rotation, mirrored. */
JNIEXPORT void JNICALL Java_com_lanreno_yuv_YUVUtils_compressYUV(JNIEnv *env, jclass c,
        jbyteArray src, jint sw, jint sh, jbyteArray dst, jint dw, jint dh, jint scale,
        jint rotation, jboolean mirror) {
    int sq = (sw / 2) * (sh / 2), dq = (dw / 2) * (dh / 2);
    if (sw <= 0 || sh <= 0 || dw <= 0 || dh <= 0 || tooShort(env, src, sw * sh + 2 * sq)
            || tooShort(env, dst, dw * dh + 2 * dq)) return;
    jbyte *in = (*env)->GetByteArrayElements(env, src, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, dst, NULL);
    unsigned char *i420 = malloc(sw * sh + 2 * sq), *s = (unsigned char *) in;
    memcpy(i420, s, sw * sh);
    for (int i = 0; i < sq; i++) {
        i420[sw * sh + i] = s[sw * sh + 2 * i + 1];
        i420[sw * sh + sq + i] = s[sw * sh + 2 * i];
    }
    unsigned char *d = (unsigned char *) out;
    planeScale(i420, sw, sh, d, dw, dh, scale, rotation, mirror);
    planeScale(i420 + sw * sh, sw / 2, sh / 2, d + dw * dh, dw / 2, dh / 2, scale, rotation, mirror);
    planeScale(i420 + sw * sh + sq, sw / 2, sh / 2, d + dw * dh + dq, dw / 2, dh / 2, scale,
            rotation, mirror);
    free(i420);
    (*env)->ReleaseByteArrayElements(env, src, in, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, dst, out, 0);
}
