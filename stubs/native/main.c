/*
 * Stand-in for the game's native library libmain.so (the game engine is not rebuilt): the five
 * com.iap.JniHandler entry points. Each writes one line "name argument" to the file that the
 * environment variable DCGAME_CALLS names, else to stderr.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>

static void record(const char *name, const char *arg)
{
    const char *path = getenv("DCGAME_CALLS");
    FILE *out = path ? fopen(path, "a") : NULL;
    fprintf(out ? out : stderr, arg ? "%s %s\n" : "%s\n", name, arg);
    if (out)
        fclose(out);
}

static void record_string(JNIEnv *env, const char *name, jstring arg)
{
    const char *text = arg ? (*env)->GetStringUTFChars(env, arg, NULL) : NULL;
    record(name, text ? text : "null");
    if (text)
        (*env)->ReleaseStringUTFChars(env, arg, text);
}

JNIEXPORT void JNICALL Java_com_iap_JniHandler_orderSuccess(JNIEnv *env, jclass cls, jstring op)
{
    record_string(env, "orderSuccess", op);
}

JNIEXPORT void JNICALL Java_com_iap_JniHandler_orderFaild(JNIEnv *env, jclass cls, jstring op)
{
    record_string(env, "orderFaild", op);
}

JNIEXPORT void JNICALL Java_com_iap_JniHandler_setOpId(JNIEnv *env, jclass cls, jstring op)
{
    record_string(env, "setOpId", op);
}

JNIEXPORT void JNICALL Java_com_iap_JniHandler_setSound(JNIEnv *env, jclass cls, jint on)
{
    char text[16];
    snprintf(text, sizeof text, "%d", (int)on);
    record("setSound", text);
}

JNIEXPORT void JNICALL Java_com_iap_JniHandler_exitCpp(JNIEnv *env, jclass cls)
{
    record("exitCpp", NULL);
}
