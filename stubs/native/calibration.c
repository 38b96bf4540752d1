/*
 * Stand-in for the native library "calibration" (libcalibration.so, loaded by
 * com.lanreno.calibration.libCalibrationCircle), which is not in the repository.
 *
 * Calibration(pixels, width, height, count) finds the calibration circle, a dark round spot on a
 * lighter ground, in the ARGB pixels it is given: the grey levels are split by Otsu's threshold,
 * the dark pixels are grouped into 4-connected regions, and the largest region that does not touch
 * the image border, is about as wide as high and fills its bounding box like a disc does is taken.
 * Its width and height in pixels go to count[0] and count[1], its outline is drawn in red into the
 * pixels, and JNI_TRUE is returned; JNI_FALSE when no such region is found.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>

static int otsu(const unsigned char *grey, int n) {
    long hist[256];
    memset(hist, 0, sizeof(hist));
    for (int i = 0; i < n; i++) hist[grey[i]]++;
    double sum = 0;
    for (int t = 0; t < 256; t++) sum += (double) t * hist[t];
    double sumB = 0, best = -1;
    long wB = 0;
    int threshold = 127;
    for (int t = 0; t < 256; t++) {
        wB += hist[t];
        if (wB == 0) continue;
        long wF = n - wB;
        if (wF == 0) break;
        sumB += (double) t * hist[t];
        double mB = sumB / wB, mF = (sum - sumB) / wF;
        double between = (double) wB * wF * (mB - mF) * (mB - mF);
        if (between > best) {
            best = between;
            threshold = t;
        }
    }
    return threshold;
}

JNIEXPORT jboolean JNICALL
Java_com_lanreno_calibration_libCalibrationCircle_Calibration(JNIEnv *env, jclass cls, jintArray pixelArray,
                                                              jint width, jint height, jintArray countArray) {
    (void) cls;
    if (pixelArray == NULL || countArray == NULL || width <= 2 || height <= 2) return JNI_FALSE;
    int n = width * height;
    if ((*env)->GetArrayLength(env, pixelArray) < n || (*env)->GetArrayLength(env, countArray) < 2) return JNI_FALSE;

    jint *px = (*env)->GetIntArrayElements(env, pixelArray, NULL);
    unsigned char *grey = malloc(n);
    int *label = calloc(n, sizeof(int));
    int *stack = malloc(sizeof(int) * n);
    if (grey == NULL || label == NULL || stack == NULL) {
        free(grey); free(label); free(stack);
        (*env)->ReleaseIntArrayElements(env, pixelArray, px, JNI_ABORT);
        return JNI_FALSE;
    }
    for (int i = 0; i < n; i++) {
        unsigned int p = (unsigned int) px[i];
        grey[i] = (unsigned char) ((((p >> 16) & 0xFF) * 299 + ((p >> 8) & 0xFF) * 587 + (p & 0xFF) * 114) / 1000);
    }
    int threshold = otsu(grey, n);

    int bestLabel = 0, bestW = 0, bestH = 0;
    long bestArea = 0;
    int next = 0;
    for (int start = 0; start < n; start++) {
        if (grey[start] > threshold || label[start] != 0) continue;
        next++;
        int top = 0, minX = width, maxX = -1, minY = height, maxY = -1, border = 0;
        long area = 0;
        stack[top++] = start;
        label[start] = next;
        while (top > 0) {
            int i = stack[--top];
            int x = i % width, y = i / width;
            area++;
            if (x < minX) minX = x;
            if (x > maxX) maxX = x;
            if (y < minY) minY = y;
            if (y > maxY) maxY = y;
            if (x == 0 || y == 0 || x == width - 1 || y == height - 1) border = 1;
            int nb[4] = {x > 0 ? i - 1 : -1, x < width - 1 ? i + 1 : -1, y > 0 ? i - width : -1,
                         y < height - 1 ? i + width : -1};
            for (int k = 0; k < 4; k++) {
                int j = nb[k];
                if (j >= 0 && label[j] == 0 && grey[j] <= threshold) {
                    label[j] = next;
                    stack[top++] = j;
                }
            }
        }
        int w = maxX - minX + 1, h = maxY - minY + 1;
        double fill = (double) area / ((double) w * h);
        /* a disc fills pi/4 (0.785) of its bounding box */
        if (border || w < 5 || h < 5 || w * 5 < h * 4 || h * 5 < w * 4 || fill < 0.65 || fill > 0.9) continue;
        if (area > bestArea) {
            bestArea = area;
            bestLabel = next;
            bestW = w;
            bestH = h;
        }
    }

    if (bestLabel != 0) {
        /* the region does not touch the border, so each of its pixels has four neighbours */
        for (int i = 0; i < n; i++) {
            stack[i] = label[i] == bestLabel && (label[i - 1] != bestLabel || label[i + 1] != bestLabel
                                                 || label[i - width] != bestLabel || label[i + width] != bestLabel);
        }
        for (int i = 0; i < n; i++) {
            if (stack[i]) px[i] = (jint) 0xFFFF0000;
        }
        jint size[2] = {bestW, bestH};
        (*env)->SetIntArrayRegion(env, countArray, 0, 2, size);
    }
    free(grey);
    free(label);
    free(stack);
    (*env)->ReleaseIntArrayElements(env, pixelArray, px, 0);
    return bestLabel != 0 ? JNI_TRUE : JNI_FALSE;
}
