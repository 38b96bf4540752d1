/*
 * Stand-in for libtoupnam.so, the Touptek camera library that com.lanreno.camera.touptek.TpLib
 * loads (System.loadLibrary("toupnam")) after jnilib. TpLib calls no function of its own here: the
 * camera the app sees is the jnilib stand-in (jnilib.c), so this library only has to load. It
 * links against nothing but libc, so the load order in TpLib does not matter to it.
 */
#include <jni.h>

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    (void) vm;
    (void) reserved;
    return JNI_VERSION_1_6;
}
