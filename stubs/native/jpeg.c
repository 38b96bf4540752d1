/*
 * Stand-in for the libjpeg.so that com.lanreno.camera.touptek.TpLib loads last
 * (System.loadLibrary("jpeg")); the Touptek SDK ships it for its own use. TpLib calls nothing in
 * it and the jnilib stand-in hands out raw RGB frames, so this library only has to load. It
 * exports no jpeg_* symbol, so it cannot stand in front of any other JPEG code in the process
 * (the JDK's libjavajpeg, Robolectric's native runtime).
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    (void) vm;
    (void) reserved;
    return JNI_VERSION_1_6;
}
