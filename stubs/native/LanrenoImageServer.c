/*
 * Stand-in for the native image server "LanrenoImageServer" that com.lanreno.image.server.ImageServerManager
 * loads (the in-app hub's server, FrameDispatcher's MIS_* calls). An HTTP server on 127.0.0.1 at the
 * port MIS_Start is given (the Java system property standin.imageserver.port, when set, takes its
 * place, so that a run can keep 8080 free). It serves image clients the frames it is given, in the
 * same protocol as a hub camera that the app's own CameraFinder/ParamCamera speak:
 *   GET  /camera          the device JSON (serialno, model, name, firmware, pictures, streamtype,
 *                         streamurl, videowidth, videoheight, calibration); model is the camera id
 *                         given to MIS_SetCameraInfo, name its model name
 *   GET  /camera/stream   multipart parts (Content-Type image/jpeg or image/h264, Content-Length,
 *                         Objective, blank line, data, "\r\n--boundarydonotcross\r\n"), one per frame
 *   GET  /camera/capture  a client asking for a picture: the listener hears (client id, 4096, 0) and
 *                         the JPEG given for that client id with MIS_AddCaptureImageEx is the answer
 *   GET  /camera/params   {"parameters":[{name,id,type,min,max,step,default,value}]}
 *   POST /camera/params   {"id":..,"value":..}: the value is kept and the listener hears (client id, id, value)
 *   GET  /                index.html from the web folder MIS_Start is given, if there is one
 * Frames and captures are taken as FrameDispatcher hands them: (data, width, height, length) with the
 * objective lens in the last byte, and (client id, data, width, height, length).
 */
#define _GNU_SOURCE
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <strings.h>
#include <unistd.h>
#include <errno.h>
#include <time.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <sys/socket.h>

#define MAX_PARAMS 64
#define MAX_CAPTURES 16
#define BOUNDARY "boundarydonotcross"

typedef struct { char name[64]; int id, type; float min, max, step, def, cur; } Param;
typedef struct { int client; unsigned char *data; int len; } Capture;

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t changed = PTHREAD_COND_INITIALIZER;
static JavaVM *jvm;
static jclass managerClass;
static jobject manager;
static jmethodID onParameterChanged;

static int enabled, running, listenFd = -1, streamClients, nextClient = 1;
static char cameraId[64] = "Camera", modelName[64] = "Camera", webDir[512] = "";
static int videoW = 640, videoH = 480;
static Param params[MAX_PARAMS];
static int paramCount;
static unsigned char *frame;
static int frameLen, frameCap, frameObjective = 1, frameH264;
static unsigned long frameSeq;
static Capture captures[MAX_CAPTURES];

static void copyString(JNIEnv *env, jstring s, char *out, size_t size) {
    if (s == NULL) return;
    const char *c = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(out, size, "%s", c);
    (*env)->ReleaseStringUTFChars(env, s, c);
}

static void remember(JNIEnv *env, jclass cls) {
    if (managerClass != NULL) return;
    (*env)->GetJavaVM(env, &jvm);
    managerClass = (*env)->NewGlobalRef(env, cls);
    onParameterChanged = (*env)->GetMethodID(env, cls, "onParameterChanged", "(IIF)V");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "()V");
    manager = (*env)->NewGlobalRef(env, (*env)->NewObject(env, cls, init));
}

/* Tells the app's listener, from a server thread. */
static void notifyJava(int client, int id, float value) {
    JNIEnv *env;
    if (manager == NULL || (*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **) &env, NULL) != JNI_OK) return;
    (*env)->CallVoidMethod(env, manager, onParameterChanged, client, id, value);
    if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
    (*jvm)->DetachCurrentThread(jvm);
}

static int sendAll(int fd, const void *buf, int len) {
    const char *p = buf;
    while (len > 0) {
        ssize_t n = send(fd, p, len, MSG_NOSIGNAL);
        if (n <= 0) return -1;
        p += n;
        len -= n;
    }
    return 0;
}

static void reply(int fd, int code, const char *type, const void *body, int len) {
    char head[256];
    int n = snprintf(head, sizeof head, "HTTP/1.0 %d %s\r\nContent-Type: %s\r\nContent-Length: %d\r\n"
                     "Connection: close\r\n\r\n", code, code == 200 ? "OK" : "Error", type, len);
    if (sendAll(fd, head, n) == 0 && len > 0) sendAll(fd, body, len);
}

static void replyText(int fd, int code, const char *type, const char *text) {
    reply(fd, code, type, text, (int) strlen(text));
}

static void deviceJson(int fd) {
    char body[1024];
    pthread_mutex_lock(&lock);
    snprintf(body, sizeof body, "{\"serialno\":\"%s\",\"model\":\"%s\",\"name\":\"%s\",\"firmware\":\"1.0\","
             "\"pictures\":\"0\",\"streamtype\":\"%s\",\"streamurl\":\"stream\",\"videowidth\":%d,"
             "\"videoheight\":%d,\"calibration\":{\"width\":%d,\"height\":%d,\"value\":1.0,\"objective\":%d}}",
             cameraId, cameraId, modelName, frameH264 ? "h264" : "mjpeg", videoW, videoH, videoW, videoH,
             frameObjective);
    pthread_mutex_unlock(&lock);
    replyText(fd, 200, "application/json", body);
}

static void paramsJson(int fd) {
    char *body = malloc(MAX_PARAMS * 256 + 32);
    int n = sprintf(body, "{\"parameters\":[");
    pthread_mutex_lock(&lock);
    for (int i = 0; i < paramCount; i++) {
        Param *p = &params[i];
        n += sprintf(body + n, "%s{\"name\":\"%s\",\"id\":\"%d\",\"type\":\"%d\",\"min\":%g,\"max\":%g,"
                     "\"step\":%d,\"default\":%d,\"value\":%d}", i ? "," : "", p->name, p->id, p->type,
                     p->min, p->max, (int) p->step, (int) p->def, (int) p->cur);
    }
    pthread_mutex_unlock(&lock);
    n += sprintf(body + n, "]}");
    reply(fd, 200, "application/json", body, n);
    free(body);
}

static int numberAfter(const char *body, const char *key, double *out) {
    const char *p = strstr(body, key);
    if (p == NULL) return 0;
    p += strlen(key);
    while (*p == ' ' || *p == ':' || *p == '"') p++;
    char *end;
    *out = strtod(p, &end);
    return end != p;
}

static void setParam(int fd, int client, const char *body) {
    double id, value;
    int found = -1;
    if (numberAfter(body, "\"id\"", &id) && numberAfter(body, "\"value\"", &value)) {
        pthread_mutex_lock(&lock);
        for (int i = 0; i < paramCount; i++) {
            if (params[i].id == (int) id && enabled) {
                params[i].cur = (float) value;
                found = i;
            }
        }
        pthread_mutex_unlock(&lock);
    }
    if (found < 0) {
        replyText(fd, 400, "application/json", "{\"result\":-1}");
        return;
    }
    notifyJava(client, (int) id, (float) value);
    replyText(fd, 200, "application/json", "{\"result\":0}");
}

static void capture(int fd, int client) {
    unsigned char *data = NULL;
    int len = 0;
    struct timespec until;
    if (enabled) notifyJava(client, 4096, 0);
    clock_gettime(CLOCK_REALTIME, &until);
    until.tv_sec += 10;
    pthread_mutex_lock(&lock);
    while (data == NULL && running) {
        for (int i = 0; i < MAX_CAPTURES; i++) {
            if (captures[i].data != NULL && captures[i].client == client) {
                data = captures[i].data;
                len = captures[i].len;
                captures[i].data = NULL;
            }
        }
        if (data == NULL && pthread_cond_timedwait(&changed, &lock, &until) == ETIMEDOUT) break;
    }
    pthread_mutex_unlock(&lock);
    if (data == NULL) {
        replyText(fd, 503, "text/plain", "no picture");
        return;
    }
    reply(fd, 200, "image/jpeg", data, len);
    free(data);
}

static void stream(int fd) {
    const char *head = "HTTP/1.0 200 OK\r\nContent-Type: multipart/x-mixed-replace;boundary=" BOUNDARY
                       "\r\nCache-Control: no-cache\r\n\r\n--" BOUNDARY "\r\n";
    if (sendAll(fd, head, (int) strlen(head)) != 0) return;
    unsigned long seen = 0;
    unsigned char *part = NULL;
    int partCap = 0;
    pthread_mutex_lock(&lock);
    streamClients++;
    while (running) {
        if (frameSeq == seen || frame == NULL) {
            struct timespec until;
            clock_gettime(CLOCK_REALTIME, &until);
            until.tv_sec += 1;
            pthread_cond_timedwait(&changed, &lock, &until);
            continue;
        }
        seen = frameSeq;
        char header[160];
        int h = snprintf(header, sizeof header, "Content-Type: image/%s\r\nContent-Length: %d\r\nObjective: %d\r\n\r\n",
                         frameH264 ? "h264" : "jpeg", frameLen, frameObjective);
        int total = h + frameLen + (int) strlen("\r\n--" BOUNDARY "\r\n");
        if (total > partCap) {
            partCap = total;
            part = realloc(part, partCap);
        }
        memcpy(part, header, h);
        memcpy(part + h, frame, frameLen);
        memcpy(part + h + frameLen, "\r\n--" BOUNDARY "\r\n", strlen("\r\n--" BOUNDARY "\r\n"));
        pthread_mutex_unlock(&lock);
        int failed = sendAll(fd, part, total);
        pthread_mutex_lock(&lock);
        if (failed) break;
    }
    streamClients--;
    pthread_mutex_unlock(&lock);
    free(part);
}

static void indexPage(int fd) {
    char path[600];
    pthread_mutex_lock(&lock);
    snprintf(path, sizeof path, "%s/index.html", webDir);
    pthread_mutex_unlock(&lock);
    FILE *f = webDir[0] ? fopen(path, "rb") : NULL;
    if (f == NULL) {
        replyText(fd, 404, "text/plain", "not found");
        return;
    }
    char *body = NULL;
    int len = 0, n;
    char buf[4096];
    while ((n = (int) fread(buf, 1, sizeof buf, f)) > 0) {
        body = realloc(body, len + n);
        memcpy(body + len, buf, n);
        len += n;
    }
    fclose(f);
    reply(fd, 200, "text/html", body, len);
    free(body);
}

static void *serve(void *arg) {
    int fd = (int) (long) arg;
    char req[8192];
    int len = 0, headEnd = -1;
    while (headEnd < 0 && len < (int) sizeof req - 1) {
        ssize_t n = recv(fd, req + len, sizeof req - 1 - len, 0);
        if (n <= 0) break;
        len += n;
        req[len] = 0;
        char *e = strstr(req, "\r\n\r\n");
        if (e) headEnd = (int) (e - req) + 4;
    }
    if (headEnd >= 0) {
        int bodyLen = 0;
        char *cl = strcasestr(req, "\r\nContent-Length:");
        if (cl && cl < req + headEnd) bodyLen = atoi(cl + 17);
        if (bodyLen > (int) sizeof req - 1 - headEnd) bodyLen = (int) sizeof req - 1 - headEnd;
        while (len < headEnd + bodyLen) {
            ssize_t n = recv(fd, req + len, headEnd + bodyLen - len, 0);
            if (n <= 0) break;
            len += n;
        }
        req[len] = 0;
        char method[8] = "", target[512] = "";
        sscanf(req, "%7s %511s", method, target);
        char *q = strchr(target, '?');
        if (q) *q = 0;
        pthread_mutex_lock(&lock);
        int client = nextClient++;
        pthread_mutex_unlock(&lock);
        if (strcmp(target, "/camera") == 0) deviceJson(fd);
        else if (strcmp(target, "/camera/stream") == 0) stream(fd);
        else if (strcmp(target, "/camera/capture") == 0) capture(fd, client);
        else if (strcmp(target, "/camera/params") == 0 && strcmp(method, "POST") == 0) setParam(fd, client, req + headEnd);
        else if (strcmp(target, "/camera/params") == 0) paramsJson(fd);
        else if (strcmp(target, "/") == 0) indexPage(fd);
        else replyText(fd, 404, "text/plain", "not found");
    }
    close(fd);
    return NULL;
}

static void *acceptLoop(void *arg) {
    int fd = (int) (long) arg;
    for (;;) {
        int c = accept(fd, NULL, NULL);
        if (c < 0) {
            if (errno == EINTR) continue;
            break;
        }
        pthread_t t;
        if (pthread_create(&t, NULL, serve, (void *) (long) c) == 0) pthread_detach(t);
        else close(c);
    }
    return NULL;
}

static int portSetting(JNIEnv *env, int port) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, "standin.imageserver.port"));
    if (value == NULL) return port;
    char text[16] = "";
    copyString(env, value, text, sizeof text);
    return atoi(text);
}

JNIEXPORT jboolean JNICALL Java_com_lanreno_image_server_ImageServerManager_MIS_1Start(JNIEnv *env, jclass cls,
                                                                                        jstring webPath, jint port) {
    remember(env, cls);
    pthread_mutex_lock(&lock);
    if (running) {
        pthread_mutex_unlock(&lock);
        return JNI_TRUE;
    }
    copyString(env, webPath, webDir, sizeof webDir);
    pthread_mutex_unlock(&lock);
    int fd = socket(AF_INET, SOCK_STREAM, 0);
    int one = 1;
    setsockopt(fd, SOL_SOCKET, SO_REUSEADDR, &one, sizeof one);
    struct sockaddr_in addr = {0};
    addr.sin_family = AF_INET;
    addr.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
    addr.sin_port = htons((unsigned short) portSetting(env, port));
    if (bind(fd, (struct sockaddr *) &addr, sizeof addr) != 0 || listen(fd, 16) != 0) {
        close(fd);
        return JNI_FALSE;
    }
    pthread_mutex_lock(&lock);
    listenFd = fd;
    running = 1;
    pthread_mutex_unlock(&lock);
    pthread_t t;
    pthread_create(&t, NULL, acceptLoop, (void *) (long) fd);
    pthread_detach(t);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_lanreno_image_server_ImageServerManager_MIS_1End(JNIEnv *env, jclass cls) {
    pthread_mutex_lock(&lock);
    running = 0;
    if (listenFd >= 0) {
        shutdown(listenFd, SHUT_RDWR);
        close(listenFd);
        listenFd = -1;
    }
    pthread_cond_broadcast(&changed);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_lanreno_image_server_ImageServerManager_MIS_1EnableClientRequest(JNIEnv *env,
                                                                                                  jclass cls,
                                                                                                  jboolean on) {
    remember(env, cls);
    enabled = on;
}

JNIEXPORT void JNICALL Java_com_lanreno_image_server_ImageServerManager_MIS_1SetCameraInfo(
        JNIEnv *env, jclass cls, jstring id, jstring model, jint w, jint h, jdouble fps, jint quality) {
    pthread_mutex_lock(&lock);
    copyString(env, id, cameraId, sizeof cameraId);
    copyString(env, model, modelName, sizeof modelName);
    videoW = w;
    videoH = h;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_lanreno_image_server_ImageServerManager_MIS_1SetResolution(JNIEnv *env, jclass cls,
                                                                                            jint w, jint h) {
    pthread_mutex_lock(&lock);
    videoW = w;
    videoH = h;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL Java_com_lanreno_image_server_ImageServerManager_MIS_1CheckHasClient(JNIEnv *env,
                                                                                                 jclass cls) {
    pthread_mutex_lock(&lock);
    int has = running && streamClients > 0;
    pthread_mutex_unlock(&lock);
    return has ? JNI_TRUE : JNI_FALSE;
}

/* A parameter with an id already listed is replaced. */
JNIEXPORT void JNICALL Java_com_lanreno_image_server_ImageServerManager_MIS_1AddParameterToList(
        JNIEnv *env, jclass cls, jstring desc, jint id, jint type, jfloat min, jfloat max, jfloat step, jfloat def,
        jfloat cur) {
    pthread_mutex_lock(&lock);
    int i = 0;
    while (i < paramCount && params[i].id != id) i++;
    if (i < MAX_PARAMS) {
        Param *p = &params[i];
        copyString(env, desc, p->name, sizeof p->name);
        for (char *c = p->name; *c; c++) if (*c == '"' || *c == '\\') *c = ' ';
        p->id = id;
        p->type = type;
        p->min = min;
        p->max = max;
        p->step = step;
        p->def = def;
        p->cur = cur;
        if (i == paramCount) paramCount++;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_lanreno_image_server_ImageServerManager_MIS_1UpdateParameter(JNIEnv *env, jclass cls,
                                                                                              jint id, jfloat value) {
    pthread_mutex_lock(&lock);
    for (int i = 0; i < paramCount; i++) if (params[i].id == id) params[i].cur = value;
    pthread_mutex_unlock(&lock);
}

static void newFrame(JNIEnv *env, jbyteArray data, jint w, jint h, jint len, int h264) {
    jsize have = (*env)->GetArrayLength(env, data);
    if (len < 2 || len > have) return;
    pthread_mutex_lock(&lock);
    if (len - 1 > frameCap) {
        frameCap = len - 1;
        frame = realloc(frame, frameCap);
    }
    (*env)->GetByteArrayRegion(env, data, 0, len - 1, (jbyte *) frame);
    jbyte objective;
    (*env)->GetByteArrayRegion(env, data, len - 1, 1, &objective);
    frameLen = len - 1;
    frameObjective = objective;
    frameH264 = h264;
    videoW = w;
    videoH = h;
    frameSeq++;
    pthread_cond_broadcast(&changed);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_lanreno_image_server_ImageServerManager_MIS_1AddJpegImage(JNIEnv *env, jclass cls,
                                                                                           jbyteArray data, jint w,
                                                                                           jint h, jint len) {
    newFrame(env, data, w, h, len, 0);
}

JNIEXPORT void JNICALL Java_com_lanreno_image_server_ImageServerManager_MIS_1AddH264Image(JNIEnv *env, jclass cls,
                                                                                           jbyteArray data, jint w,
                                                                                           jint h, jint len) {
    newFrame(env, data, w, h, len, 1);
}

JNIEXPORT void JNICALL Java_com_lanreno_image_server_ImageServerManager_MIS_1AddCaptureImageEx(
        JNIEnv *env, jclass cls, jint client, jbyteArray data, jint w, jint h, jint len) {
    jsize have = (*env)->GetArrayLength(env, data);
    if (len <= 0 || len > have) return;
    unsigned char *copy = malloc(len);
    (*env)->GetByteArrayRegion(env, data, 0, len, (jbyte *) copy);
    pthread_mutex_lock(&lock);
    int slot = 0;
    for (int i = 0; i < MAX_CAPTURES; i++) {
        if (captures[i].data == NULL || captures[i].client == client) {
            slot = i;
            break;
        }
    }
    free(captures[slot].data);
    captures[slot].client = client;
    captures[slot].data = copy;
    captures[slot].len = len;
    pthread_cond_broadcast(&changed);
    pthread_mutex_unlock(&lock);
}
