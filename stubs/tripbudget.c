/*
 * Stand-in for the app's native C++ core, which is not rebuilt: each native of F2NativeInterface
 * keeps and draws nothing and reports its call as a line "core: <what> <arguments>" on System.out.
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static long frames;

/* Prints "core: " and the formatted text as one line on System.out. */
static void report(JNIEnv *env, const char *format, ...)
{
    char line[512] = "core: ";
    va_list args;
    va_start(args, format);
    vsnprintf(line + 6, sizeof line - 6, format, args);
    va_end(args);
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject out = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "out", "Ljava/io/PrintStream;"));
    (*env)->CallVoidMethod(env, out, (*env)->GetMethodID(env, (*env)->GetObjectClass(env, out),
            "println", "(Ljava/lang/String;)V"), (*env)->NewStringUTF(env, line));
}

/* Reports what, then String.valueOf(object). */
static void reportObject(JNIEnv *env, const char *what, jobject object)
{
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jstring text = (*env)->CallStaticObjectMethod(env, string, (*env)->GetStaticMethodID(env, string,
            "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;"), object);
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    report(env, "%s %s", what, chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
}

#define NATIVE(type, name, ...) \
    JNIEXPORT type JNICALL Java_com_evvovel_F2NativeInterface_##name(JNIEnv *env, jclass c, ##__VA_ARGS__)

NATIVE(void, javaSetService, jobject service) { reportObject(env, "setService", service); }
NATIVE(void, javaSetWindow, jobject window) { reportObject(env, "setWindow", window); }
NATIVE(void, javaFreeWindow) { report(env, "freeWindow"); }
NATIVE(void, javaPressKey, jint key) { report(env, "pressKey %d", key); }
NATIVE(void, javaInitCore) { report(env, "initCore"); }
NATIVE(void, javaInitDisplay) { frames = 0; report(env, "initDisplay"); }
NATIVE(void, javaResize, jint w, jint h) { report(env, "resize %d %d", w, h); }
NATIVE(void, javaTouch, jint action, jint x, jint y) { report(env, "touch %d %d %d", action, x, y); }
NATIVE(void, javaTermDisplay) { report(env, "termDisplay %ld frames", frames); }
NATIVE(jboolean, javaDrawFrame) { frames++; return JNI_TRUE; }
NATIVE(void, javaBackgroundWorker) { report(env, "backgroundWorker"); }
NATIVE(void, javaSetVisibility, jboolean visible) { report(env, "setVisibility %s", visible ? "true" : "false"); }
NATIVE(void, javaUpdateGravityVector, jdouble x, jdouble y, jdouble z) { report(env, "updateGravityVector %g %g %g", x, y, z); }
NATIVE(void, javaUpdateLocation, jdouble lat, jdouble lon) { report(env, "updateLocation %g %g", lat, lon); }
NATIVE(void, javaUpdateBatteryLevel, jint level) { report(env, "updateBatteryLevel %d", level); }
NATIVE(void, javaBackgroundOffsetChanged, jfloat x, jfloat y, jfloat xStep, jfloat yStep, jint xPixels, jint yPixels)
{
    report(env, "backgroundOffsetChanged %g %g %g %g %d %d", x, y, xStep, yStep, xPixels, yPixels);
}
NATIVE(void, javaCameraResult, jboolean success, jstring camera)
{
    reportObject(env, success ? "cameraResult true" : "cameraResult false", camera);
}
