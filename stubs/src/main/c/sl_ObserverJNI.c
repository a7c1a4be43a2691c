/*
 * Stand-in for the native observer server library (sl_ObserverJNI) that
 * com.mathworks.toolbox.slobserver.bridge.ServerProxy binds. The server (the simulation's signal
 * observers) is not here: each call is written to standard output with what it was given, and the
 * registered clients are counted.
 */
#include <jni.h>
#include <stdio.h>

static int clients = 0;

static void show(JNIEnv *env, const char *call, jstring first, jstring second) {
    const char *a = first == NULL ? "" : (*env)->GetStringUTFChars(env, first, NULL);
    const char *b = second == NULL ? NULL : (*env)->GetStringUTFChars(env, second, NULL);
    char line[1024];
    snprintf(line, sizeof(line), "[observer server] %s %s%s%s (clients: %d)", call, a, b == NULL ? "" : " ", b == NULL ? "" : b, clients);
    printf("%s\n", line);
    fflush(stdout);
    jclass pubsub = (*env)->FindClass(env, "com/mathworks/toolbox/slobserver/bridge/ServerPubSub");
    jmethodID publish = (*env)->GetStaticMethodID(env, pubsub, "publish", "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
    (*env)->CallStaticVoidMethod(env, pubsub, publish, (*env)->NewStringUTF(env, "/sdi2/observerServer"),
                                 (*env)->NewStringUTF(env, line), (*env)->NewStringUTF(env, ""));
    if (first != NULL) (*env)->ReleaseStringUTFChars(env, first, a);
    if (second != NULL) (*env)->ReleaseStringUTFChars(env, second, b);
}

#define CALL(name) JNIEXPORT void JNICALL Java_com_mathworks_toolbox_slobserver_bridge_ServerProxy_##name(JNIEnv *env, jobject self, jstring msg)

JNIEXPORT void JNICALL Java_com_mathworks_toolbox_slobserver_bridge_ServerProxy_registerClient(JNIEnv *env, jobject self, jstring name) {
    clients++;
    show(env, "registerClient", name, NULL);
}

JNIEXPORT void JNICALL Java_com_mathworks_toolbox_slobserver_bridge_ServerProxy_unregisterClient(JNIEnv *env, jobject self, jstring id) {
    if (clients > 0) clients--;
    show(env, "unregisterClient", id, NULL);
}

CALL(getObserversForSignal) { show(env, "getObserversForSignal", msg, NULL); }
CALL(updateNumberAxes) { show(env, "updateNumberAxes", msg, NULL); }
CALL(updateCursorInfo) { show(env, "updateCursorInfo", msg, NULL); }
CALL(removeAllAxesFromClient) { show(env, "removeAllAxesFromClient", msg, NULL); }
CALL(getStandardColors) { show(env, "getStandardColors", msg, NULL); }

JNIEXPORT jboolean JNICALL Java_com_mathworks_toolbox_slobserver_bridge_ServerProxy_updateClientInfo(JNIEnv *env, jobject self, jstring info) {
    show(env, "updateClientInfo", info, NULL);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_mathworks_toolbox_slobserver_bridge_ServerProxy_updateTimeScopeInfo(JNIEnv *env, jobject self, jstring info) {
    show(env, "updateTimeScopeInfo", info, NULL);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_mathworks_toolbox_slobserver_bridge_ServerProxy_handleMultipleChannels(JNIEnv *env, jobject self, jstring channel, jstring json) {
    show(env, "handleMultipleChannels", channel, json);
}
