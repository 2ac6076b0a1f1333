/*
 * Stand-in for the game's native library (libcocos2dcpp), the C++ side that is not part of this project.
 * Each JNI method that the Java side calls logs its name and argument through android.util.Log under
 * the tag "cocos2dcpp", so that what the game was told can be read.
 */
#include <jni.h>
#include <stdio.h>

static void logCall(JNIEnv *env, const char *message) {
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "cocos2dcpp"), (*env)->NewStringUTF(env, message));
}

JNIEXPORT void JNICALL Java_com_fenrelor_shonenboxUS_ShonenboxUS_nativeAppFinished(JNIEnv *env, jclass cls) {
    logCall(env, "nativeAppFinished");
}

JNIEXPORT void JNICALL Java_com_fenrelor_shonenboxUS_ShonenboxUS_nativeSocialFinished(JNIEnv *env, jclass cls) {
    logCall(env, "nativeSocialFinished");
}

JNIEXPORT void JNICALL Java_com_fenrelor_shonenboxUS_ShonenboxUS_nativeProductFinished(JNIEnv *env, jclass cls, jint count) {
    char message[48];
    snprintf(message, sizeof message, "nativeProductFinished %d", (int) count);
    logCall(env, message);
}

JNIEXPORT void JNICALL Java_org_cocos2dx_cpp_AdMobPluginCocos2dx_nativeInterClose(JNIEnv *env, jclass cls) {
    logCall(env, "nativeInterClose");
}
