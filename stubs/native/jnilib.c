/*
 * Stand-in for libjnilib.so, the JNI side of the Touptek camera SDK behind
 * com.lanreno.camera.touptek.TpLib. It acts as one attached Touptek camera:
 * - init() finds the camera and announces it from a native thread through TpLib.EnumCallBack();
 *   enumCams/getCamIDbyIndex/getCamNamebyIndex/changeActiveCamera enumerate and pick it.
 * - getParamMin/Max/Dft/IsAble/Value and setParamValue serve its parameters by TpLib id, with
 *   ranges; a value outside its range or an unknown id is refused (non-zero result).
 * - initCamera() opens it (0 = success) and starts a native thread, attached to the JVM, that
 *   renders a moving colour-bar pattern as packed R,G,B bytes and hands each frame to
 *   TpLib.DoUpdateFrame(width, height, frame) ten times a second; exposure, white balance,
 *   gains, contrast, brightness, gamma, saturation, hue, flip and mirror act on the pixels.
 *   pauseCamera() stops the frames until the next restartCamera() or initCamera().
 * TpLib serves captures from these frames on the Java side. Only the native methods TpLib's
 * callers reach are here.
 */
#include <jni.h>
#include <math.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define LIVE_W 1280
#define LIVE_H 720
#define FRAME_MS 100

static const char *const CAM_ID = "TP-UCMOS-0001";
static const char *const CAM_NAME = "Touptek UCMOS Camera";

struct param {
    int id, min, max, dft, value;
};

/* TpLib parameter ids as the app uses them (TouptekPropertiesDialog, TouptekWhiteBalanceDialog,
 * CameraParam.TOUPTEK_*). */
enum {
    P_EXPOSURE = 1, P_WB_TEMP = 4, P_CONTRAST = 6, P_HUE = 7, P_SATURATION = 8,
    P_BRIGHTNESS = 9, P_GAMMA = 10, P_AUTO_EXPOSURE = 11, P_AWB = 12, P_SHARPNESS = 18,
    P_GAIN_R = 19, P_GAIN_G = 20, P_GAIN_B = 21, P_FLIP = 36, P_MIRROR = 37
};

static struct param g_params[] = {
    {P_EXPOSURE, 100, 1000000, 20000, 0},   /* exposure time, microseconds */
    {P_WB_TEMP, 2000, 15000, 6503, 0},      /* white balance colour temperature, kelvin */
    {P_CONTRAST, -100, 100, 0, 0},
    {P_HUE, -180, 180, 0, 0},
    {P_SATURATION, 0, 255, 128, 0},
    {P_BRIGHTNESS, -64, 64, 0, 0},
    {P_GAMMA, 20, 180, 100, 0},
    {P_AUTO_EXPOSURE, 0, 1, 1, 0},
    {P_AWB, 0, 1, 0, 0},
    {P_SHARPNESS, 0, 500, 0, 0},
    {P_GAIN_R, -127, 127, 0, 0},
    {P_GAIN_G, -127, 127, 0, 0},
    {P_GAIN_B, -127, 127, 0, 0},
    {P_FLIP, 0, 1, 0, 0},
    {P_MIRROR, 0, 1, 0, 0},
};
#define N_PARAMS ((int) (sizeof(g_params) / sizeof(g_params[0])))

static JavaVM *g_vm;
static pthread_mutex_t g_mu = PTHREAD_MUTEX_INITIALIZER;
static jobject g_lib;             /* global reference to the TpLib given to init() */
static jmethodID g_doUpdateFrame;
static jmethodID g_enumCallBack;
static int g_attached;            /* cameras found by init() */
static int g_active;              /* index chosen by changeActiveCamera() */
static int g_open;                /* between initCamera() and pauseCamera() */
static unsigned g_gen;            /* each open gets a new frame thread; an older one ends */

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    (void) reserved;
    g_vm = vm;
    return JNI_VERSION_1_6;
}

static struct param *find_param(int id)
{
    for (int i = 0; i < N_PARAMS; i++) {
        if (g_params[i].id == id) {
            return &g_params[i];
        }
    }
    return NULL;
}

/* An exception thrown by a TpLib callback is printed and cleared, so the native thread goes on. */
static void clear_exception(JNIEnv *env)
{
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
}

static void *enum_thread(void *arg)
{
    jobject lib = (jobject) arg;
    JNIEnv *env;
    if ((*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **) &env, NULL) != JNI_OK) {
        return NULL;
    }
    (*env)->CallVoidMethod(env, lib, g_enumCallBack);
    clear_exception(env);
    (*env)->DeleteGlobalRef(env, lib);
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

static int value_of(const struct param *snap, int id)
{
    for (int i = 0; i < N_PARAMS; i++) {
        if (snap[i].id == id) {
            return snap[i].value;
        }
    }
    return 0;
}

static unsigned char clamp255(double v)
{
    return v < 0 ? 0 : v > 255 ? 255 : (unsigned char) (v + 0.5);
}

/* One frame of eight colour bars over a grey ramp, both moving with frame number n, through the
 * camera's parameters. */
static void render(unsigned char *rgb, unsigned n, const struct param *p)
{
    static const unsigned char bars[8][3] = {
        {235, 235, 235}, {235, 235, 16}, {16, 235, 235}, {16, 235, 16},
        {235, 16, 235}, {235, 16, 16}, {16, 16, 235}, {16, 16, 16}
    };
    double exposure = value_of(p, P_AUTO_EXPOSURE) ? 1.0
            : (double) value_of(p, P_EXPOSURE) / find_param(P_EXPOSURE)->dft;
    double temp = value_of(p, P_AWB) ? 6503.0 : value_of(p, P_WB_TEMP);
    double chan[3] = {
        temp / 6503.0 * (1.0 + value_of(p, P_GAIN_R) / 255.0),
        1.0 + value_of(p, P_GAIN_G) / 255.0,
        6503.0 / temp * (1.0 + value_of(p, P_GAIN_B) / 255.0)
    };
    double contrast = (100.0 + value_of(p, P_CONTRAST)) / 100.0;
    double bright = 2.0 * value_of(p, P_BRIGHTNESS);
    double gamma = 100.0 / value_of(p, P_GAMMA);
    unsigned char lut[3][256];
    for (int c = 0; c < 3; c++) {
        for (int v = 0; v < 256; v++) {
            double x = v * exposure * chan[c];
            x = (x - 128.0) * contrast + 128.0 + bright;
            x = x <= 0 ? 0 : 255.0 * pow((x > 255 ? 255 : x) / 255.0, gamma);
            lut[c][v] = clamp255(x);
        }
    }
    /* Saturation and hue as one matrix in YIQ space, fixed point x1024. */
    double s = value_of(p, P_SATURATION) / 128.0;
    double h = value_of(p, P_HUE) * M_PI / 180.0;
    double cs = s * cos(h), sn = s * sin(h);
    static const double toYiq[3][3] = {
        {0.299, 0.587, 0.114}, {0.596, -0.274, -0.322}, {0.211, -0.523, 0.312}
    };
    static const double toRgb[3][3] = {
        {1.0, 0.956, 0.621}, {1.0, -0.272, -0.647}, {1.0, -1.106, 1.703}
    };
    double mid[3][3] = {{1, 0, 0}, {0, cs, -sn}, {0, sn, cs}};
    int m[3][3];
    for (int i = 0; i < 3; i++) {
        for (int j = 0; j < 3; j++) {
            double acc = 0;
            for (int k = 0; k < 3; k++) {
                for (int l = 0; l < 3; l++) {
                    acc += toRgb[i][k] * mid[k][l] * toYiq[l][j];
                }
            }
            m[i][j] = (int) lrint(acc * 1024.0);
        }
    }
    int flip = value_of(p, P_FLIP), mirror = value_of(p, P_MIRROR);
    for (int y = 0; y < LIVE_H; y++) {
        int sy = flip ? LIVE_H - 1 - y : y;
        unsigned char *row = rgb + (size_t) y * LIVE_W * 3;
        for (int x = 0; x < LIVE_W; x++) {
            int sx = mirror ? LIVE_W - 1 - x : x;
            int px = (sx + (int) (n * 8)) % LIVE_W;
            unsigned char src[3];
            if (sy < LIVE_H * 2 / 3) {
                memcpy(src, bars[px * 8 / LIVE_W], 3);
            } else {
                src[0] = src[1] = src[2] = (unsigned char) (px * 255 / (LIVE_W - 1));
            }
            int r = lut[0][src[0]], g = lut[1][src[1]], b = lut[2][src[2]];
            for (int c = 0; c < 3; c++) {
                int v = (m[c][0] * r + m[c][1] * g + m[c][2] * b) >> 10;
                row[x * 3 + c] = (unsigned char) (v < 0 ? 0 : v > 255 ? 255 : v);
            }
        }
    }
}

static void *frame_thread(void *arg)
{
    unsigned gen = (unsigned) (uintptr_t) arg;
    JNIEnv *env;
    if ((*g_vm)->AttachCurrentThreadAsDaemon(g_vm, (void **) &env, NULL) != JNI_OK) {
        return NULL;
    }
    unsigned char *rgb = malloc((size_t) LIVE_W * LIVE_H * 3);
    struct param snap[N_PARAMS];
    struct timespec pause = {0, FRAME_MS * 1000000L};
    for (unsigned n = 0; rgb != NULL; n++) {
        pthread_mutex_lock(&g_mu);
        int go = g_open && g_gen == gen;
        jobject lib = go ? (*env)->NewLocalRef(env, g_lib) : NULL;
        memcpy(snap, g_params, sizeof(snap));
        pthread_mutex_unlock(&g_mu);
        if (!go) {
            break;
        }
        render(rgb, n, snap);
        jbyteArray frame = (*env)->NewByteArray(env, LIVE_W * LIVE_H * 3);
        if (frame != NULL) {
            (*env)->SetByteArrayRegion(env, frame, 0, LIVE_W * LIVE_H * 3, (const jbyte *) rgb);
            (*env)->CallVoidMethod(env, lib, g_doUpdateFrame, LIVE_W, LIVE_H, frame);
            clear_exception(env);
            (*env)->DeleteLocalRef(env, frame);
        } else {
            (*env)->ExceptionClear(env);
        }
        (*env)->DeleteLocalRef(env, lib);
        nanosleep(&pause, NULL);
    }
    free(rgb);
    (*g_vm)->DetachCurrentThread(g_vm);
    return NULL;
}

static int start_thread(void *(*fn)(void *), void *arg)
{
    pthread_t t;
    if (pthread_create(&t, NULL, fn, arg) != 0) {
        return -1;
    }
    pthread_detach(t);
    return 0;
}

JNIEXPORT void JNICALL Java_com_lanreno_camera_touptek_TpLib_init(JNIEnv *env, jobject thiz)
{
    jclass cls = (*env)->GetObjectClass(env, thiz);
    jmethodID update = (*env)->GetMethodID(env, cls, "DoUpdateFrame", "(II[B)V");
    jmethodID enumCb = (*env)->GetMethodID(env, cls, "EnumCallBack", "()V");
    if (update == NULL || enumCb == NULL) {
        return;
    }
    pthread_mutex_lock(&g_mu);
    if (g_lib != NULL) {
        (*env)->DeleteGlobalRef(env, g_lib);
    }
    g_lib = (*env)->NewGlobalRef(env, thiz);
    g_doUpdateFrame = update;
    g_enumCallBack = enumCb;
    g_attached = 1;
    g_active = 0;
    for (int i = 0; i < N_PARAMS; i++) {
        g_params[i].value = g_params[i].dft;
    }
    pthread_mutex_unlock(&g_mu);
    /* The camera is announced the way the SDK announces a plugged-in one: from its own thread. */
    jobject ref = (*env)->NewGlobalRef(env, thiz);
    if (start_thread(enum_thread, ref) != 0) {
        (*env)->DeleteGlobalRef(env, ref);
    }
}

JNIEXPORT jint JNICALL Java_com_lanreno_camera_touptek_TpLib_enumCams(JNIEnv *env, jobject thiz)
{
    (void) env;
    (void) thiz;
    pthread_mutex_lock(&g_mu);
    int n = g_attached;
    pthread_mutex_unlock(&g_mu);
    return n;
}

static jstring cam_string(JNIEnv *env, jint index, const char *s)
{
    pthread_mutex_lock(&g_mu);
    int ok = index >= 0 && index < g_attached;
    pthread_mutex_unlock(&g_mu);
    return ok ? (*env)->NewStringUTF(env, s) : NULL;
}

JNIEXPORT jstring JNICALL Java_com_lanreno_camera_touptek_TpLib_getCamIDbyIndex(JNIEnv *env, jobject thiz, jint index)
{
    (void) thiz;
    return cam_string(env, index, CAM_ID);
}

JNIEXPORT jstring JNICALL Java_com_lanreno_camera_touptek_TpLib_getCamNamebyIndex(JNIEnv *env, jobject thiz, jint index)
{
    (void) thiz;
    return cam_string(env, index, CAM_NAME);
}

JNIEXPORT jboolean JNICALL Java_com_lanreno_camera_touptek_TpLib_changeActiveCamera(JNIEnv *env, jobject thiz, jint index)
{
    (void) env;
    (void) thiz;
    pthread_mutex_lock(&g_mu);
    int ok = index >= 0 && index < g_attached;
    if (ok) {
        g_active = index;
    }
    pthread_mutex_unlock(&g_mu);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jint JNICALL Java_com_lanreno_camera_touptek_TpLib_initCamera(JNIEnv *env, jobject thiz)
{
    (void) env;
    (void) thiz;
    pthread_mutex_lock(&g_mu);
    int result = 0;
    if (g_active >= g_attached) {
        result = -1;
    } else if (!g_open) {
        g_open = 1;
        g_gen++;
        if (start_thread(frame_thread, (void *) (uintptr_t) g_gen) != 0) {
            g_open = 0;
            result = -1;
        }
    }
    pthread_mutex_unlock(&g_mu);
    return result;
}

JNIEXPORT void JNICALL Java_com_lanreno_camera_touptek_TpLib_pauseCamera(JNIEnv *env, jobject thiz)
{
    (void) env;
    (void) thiz;
    pthread_mutex_lock(&g_mu);
    g_open = 0;
    pthread_mutex_unlock(&g_mu);
}

JNIEXPORT void JNICALL Java_com_lanreno_camera_touptek_TpLib_restartCamera(JNIEnv *env, jobject thiz)
{
    Java_com_lanreno_camera_touptek_TpLib_initCamera(env, thiz);
}

/* Reads one field of parameter id; a camera that is not there or an unknown id gives fallback. */
static jint param_field(jint id, int field, jint fallback)
{
    pthread_mutex_lock(&g_mu);
    struct param *p = g_attached ? find_param(id) : NULL;
    jint v = fallback;
    if (p != NULL) {
        v = field == 0 ? p->min : field == 1 ? p->max : field == 2 ? p->dft : field == 3 ? 0 : p->value;
    }
    pthread_mutex_unlock(&g_mu);
    return v;
}

JNIEXPORT jint JNICALL Java_com_lanreno_camera_touptek_TpLib_getParamMin(JNIEnv *env, jobject thiz, jint id)
{
    (void) env;
    (void) thiz;
    return param_field(id, 0, 0);
}

JNIEXPORT jint JNICALL Java_com_lanreno_camera_touptek_TpLib_getParamMax(JNIEnv *env, jobject thiz, jint id)
{
    (void) env;
    (void) thiz;
    return param_field(id, 1, 0);
}

JNIEXPORT jint JNICALL Java_com_lanreno_camera_touptek_TpLib_getParamDft(JNIEnv *env, jobject thiz, jint id)
{
    (void) env;
    (void) thiz;
    return param_field(id, 2, 0);
}

/* 0 when the parameter is usable. */
JNIEXPORT jint JNICALL Java_com_lanreno_camera_touptek_TpLib_getParamIsAble(JNIEnv *env, jobject thiz, jint id)
{
    (void) env;
    (void) thiz;
    return param_field(id, 3, -1);
}

JNIEXPORT jint JNICALL Java_com_lanreno_camera_touptek_TpLib_getParamValue(JNIEnv *env, jobject thiz, jint id)
{
    (void) env;
    (void) thiz;
    return param_field(id, 4, 0);
}

/* 0 when the value was taken. */
JNIEXPORT jint JNICALL Java_com_lanreno_camera_touptek_TpLib_setParamValue(JNIEnv *env, jobject thiz, jint id, jint value)
{
    (void) env;
    (void) thiz;
    pthread_mutex_lock(&g_mu);
    struct param *p = g_attached ? find_param(id) : NULL;
    int result = -1;
    if (p != NULL && value >= p->min && value <= p->max) {
        p->value = value;
        result = 0;
    }
    pthread_mutex_unlock(&g_mu);
    return result;
}
