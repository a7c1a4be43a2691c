/*
 * Stand-in for the host's native locale library (nativei18n) that
 * com.mathworks.fl.i18n.MwLocaleManagementSystem binds: the process's C library locales. The
 * global locale of a category is the process's current one (set from the environment when the
 * system is initialized); the system locale is the one the environment names (LC_ALL, then the
 * category's variable, then LANG). Categories: 0 ctype, 1 collate, 2 time, 3 numeric,
 * 4 monetary, 5 messages.
 */
#include <jni.h>
#include <langinfo.h>
#include <locale.h>
#include <stdlib.h>
#include <string.h>

static const int CATEGORIES[] = {LC_CTYPE, LC_COLLATE, LC_TIME, LC_NUMERIC, LC_MONETARY, LC_MESSAGES};
static const char *VARIABLES[] = {"LC_CTYPE", "LC_COLLATE", "LC_TIME", "LC_NUMERIC", "LC_MONETARY", "LC_MESSAGES"};

/* "en_US.UTF-8@euro" to new Locale("en", "US"); "C", "C.UTF-8" and "POSIX" to the root locale. */
static jobject toLocale(JNIEnv *env, const char *name) {
    char language[16] = "", country[16] = "";
    if (name != NULL && strcmp(name, "C") != 0 && strncmp(name, "C.", 2) != 0 && strcmp(name, "POSIX") != 0) {
        size_t n = strcspn(name, "_.@");
        if (n < sizeof(language)) {
            memcpy(language, name, n);
            language[n] = '\0';
        }
        if (name[n] == '_') {
            const char *c = name + n + 1;
            size_t m = strcspn(c, ".@");
            if (m < sizeof(country)) {
                memcpy(country, c, m);
                country[m] = '\0';
            }
        }
    }
    jclass cls = (*env)->FindClass(env, "java/util/Locale");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(Ljava/lang/String;Ljava/lang/String;)V");
    return (*env)->NewObject(env, cls, init, (*env)->NewStringUTF(env, language), (*env)->NewStringUTF(env, country));
}

static int valid(JNIEnv *env, jint category) {
    if (category < 0 || category > 5) {
        jclass cls = (*env)->FindClass(env, "java/lang/IllegalArgumentException");
        (*env)->ThrowNew(env, cls, "no such locale category");
        return 0;
    }
    return 1;
}

JNIEXPORT jboolean JNICALL Java_com_mathworks_fl_i18n_MwLocaleManagementSystem_nativeInitializeMwLocaleSystem(JNIEnv *env, jclass cls) {
    return setlocale(LC_ALL, "") != NULL ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jobject JNICALL Java_com_mathworks_fl_i18n_MwLocaleManagementSystem_nativeGetMwGlobalLocale(JNIEnv *env, jclass cls, jint category) {
    return valid(env, category) ? toLocale(env, setlocale(CATEGORIES[category], NULL)) : NULL;
}

JNIEXPORT jobject JNICALL Java_com_mathworks_fl_i18n_MwLocaleManagementSystem_nativeGetMwSystemLocale(JNIEnv *env, jclass cls, jint category) {
    if (!valid(env, category)) {
        return NULL;
    }
    const char *name = getenv("LC_ALL");
    if (name == NULL || *name == '\0') {
        name = getenv(VARIABLES[category]);
    }
    if (name == NULL || *name == '\0') {
        name = getenv("LANG");
    }
    return toLocale(env, name == NULL || *name == '\0' ? "C" : name);
}

JNIEXPORT jstring JNICALL Java_com_mathworks_fl_i18n_MwLocaleManagementSystem_nativeGetEncoding(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, nl_langinfo(CODESET));
}
