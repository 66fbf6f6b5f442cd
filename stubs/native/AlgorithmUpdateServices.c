/*
 * Stand-in for the vendor's algorithm update library, libAlgorithmUpdateServices.so (a
 * deep-learning engine's updater, not to be had here). The "download" copies
 * libAlgorithmServices.so from the folder this library was loaded from into the folder the game
 * names, counting the bytes; states are DrBusinessCodes' (Loading 1, LoadingFailed 2,
 * LoadingSuccess 3, NoInitialized 4).
 */
#define _GNU_SOURCE
#include <jni.h>
#include <dlfcn.h>
#include <limits.h>
#include <stdio.h>
#include <string.h>
#include <sys/stat.h>

#define LOADING 1
#define LOADING_FAILED 2
#define LOADING_SUCCESS 3
#define NO_INITIALIZED 4

static volatile int g_state = NO_INITIALIZED;
static volatile int g_total = 0;
static volatile int g_copied = 0;

JNIEXPORT jboolean JNICALL
Java_com_prisazo_AI_mengbaoqiyuji_Utils_JniUpdateServices_CheckGPUJni(JNIEnv *env, jobject thiz) {
    void *vulkan = dlopen("libvulkan.so", RTLD_LAZY);
    if (vulkan == NULL) {
        vulkan = dlopen("libvulkan.so.1", RTLD_LAZY);
    }
    if (vulkan == NULL) {
        return JNI_FALSE;
    }
    dlclose(vulkan);
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL
Java_com_prisazo_AI_mengbaoqiyuji_Utils_JniUpdateServices_SetUpdateStateJni(JNIEnv *env, jobject thiz, jint state) {
    g_state = state;
    return state;
}

static int copy_library(const char *target_dir) {
    Dl_info info;
    char source[PATH_MAX], target[PATH_MAX];
    if (dladdr((void *) &copy_library, &info) == 0 || info.dli_fname == NULL) {
        return 0;
    }
    const char *slash = strrchr(info.dli_fname, '/');
    int dir_len = slash == NULL ? 0 : (int) (slash - info.dli_fname);
    snprintf(source, sizeof source, "%.*s/libAlgorithmServices.so", dir_len, info.dli_fname);
    snprintf(target, sizeof target, "%s/libAlgorithmServices.so", target_dir);

    struct stat st;
    if (stat(source, &st) != 0) {
        return 0;
    }
    g_total = (int) st.st_size;
    g_copied = 0;
    FILE *in = fopen(source, "rb");
    FILE *out = in == NULL ? NULL : fopen(target, "wb");
    if (out == NULL) {
        if (in != NULL) fclose(in);
        return 0;
    }
    char buffer[4096];
    size_t n;
    while ((n = fread(buffer, 1, sizeof buffer, in)) > 0 && fwrite(buffer, 1, n, out) == n) {
        g_copied += (int) n;
    }
    fclose(in);
    return fclose(out) == 0 && g_copied == g_total;
}

JNIEXPORT jboolean JNICALL
Java_com_prisazo_AI_mengbaoqiyuji_Utils_JniUpdateServices_CheckUpdateAlgorithmJni(
        JNIEnv *env, jobject thiz, jstring url, jstring abi, jstring version, jstring dir) {
    g_state = LOADING;
    const char *target_dir = (*env)->GetStringUTFChars(env, dir, NULL);
    int ok = copy_library(target_dir);
    (*env)->ReleaseStringUTFChars(env, dir, target_dir);
    g_state = ok ? LOADING_SUCCESS : LOADING_FAILED;
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jobject JNICALL
Java_com_prisazo_AI_mengbaoqiyuji_Utils_JniUpdateServices_CheckDLUpdateJni(JNIEnv *env, jobject thiz) {
    jclass cls = (*env)->FindClass(env, "com/prisazo/AI/mengbaoqiyuji/OverrideUnityActivity$DLScheduleData");
    jobject data = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    (*env)->SetIntField(env, data, (*env)->GetFieldID(env, cls, "totalSchedule", "I"), g_total);
    (*env)->SetIntField(env, data, (*env)->GetFieldID(env, cls, "curSchedule", "I"), g_copied);
    (*env)->SetIntField(env, data, (*env)->GetFieldID(env, cls, "state", "I"), g_state);
    return data;
}
