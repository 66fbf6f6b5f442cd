/*
 * Stand-in for the vendor's native algorithm, libAlgorithmServices.so (a deep-learning engine, not
 * to be had here). It computes plainly from each camera frame: objectBbox is the box (x0, y0, x1,
 * y1) of the bright pixels (luma above 128; for format 2, RGBA, the mean of R, G and B), -1s when
 * there are none, and actionResult is (frame number, rotation). Results wait in a queue, oldest
 * first, until GetDaoMetaDatasJni takes them; a mutex guards it between the camera thread and the
 * caller.
 */
#include <jni.h>
#include <pthread.h>
#include <string.h>
#include <unistd.h>

#define LOADING_SUCCESS 3
#define NO_INITIALIZED 4
#define QUEUE_SIZE 64
#define SKELETON_SIZE 33

typedef struct {
    float action[2];
    float bbox[4];
} Result;

static pthread_mutex_t g_lock = PTHREAD_MUTEX_INITIALIZER;
static Result g_queue[QUEUE_SIZE];
static int g_head = 0, g_count = 0;
static int g_initialized = 0, g_active = 0, g_frames = 0;
static float g_skeleton[6][SKELETON_SIZE];

JNIEXPORT jboolean JNICALL
Java_com_prisazo_AI_mengbaoqiyuji_Utils_JniServices_InitAlgorithmJni(
        JNIEnv *env, jobject thiz, jobject assets, jstring platform, jstring model) {
    pthread_mutex_lock(&g_lock);
    g_initialized = 1;
    pthread_mutex_unlock(&g_lock);
    return JNI_TRUE;
}

JNIEXPORT jobject JNICALL
Java_com_prisazo_AI_mengbaoqiyuji_Utils_JniServices_CheckDLLoadJni(JNIEnv *env, jobject thiz) {
    jclass cls = (*env)->FindClass(env, "com/prisazo/AI/mengbaoqiyuji/OverrideUnityActivity$DLScheduleData");
    jobject data = (*env)->NewObject(env, cls, (*env)->GetMethodID(env, cls, "<init>", "()V"));
    (*env)->SetIntField(env, data, (*env)->GetFieldID(env, cls, "totalSchedule", "I"), 100);
    (*env)->SetIntField(env, data, (*env)->GetFieldID(env, cls, "curSchedule", "I"), g_initialized ? 100 : 0);
    (*env)->SetIntField(env, data, (*env)->GetFieldID(env, cls, "state", "I"),
                        g_initialized ? LOADING_SUCCESS : NO_INITIALIZED);
    return data;
}

JNIEXPORT jboolean JNICALL
Java_com_prisazo_AI_mengbaoqiyuji_Utils_JniServices_SetFrameTaskActiveJni(JNIEnv *env, jobject thiz, jboolean active) {
    pthread_mutex_lock(&g_lock);
    g_active = active;
    pthread_mutex_unlock(&g_lock);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL
Java_com_prisazo_AI_mengbaoqiyuji_Utils_JniServices_DLProcessJni(
        JNIEnv *env, jobject thiz, jbyteArray frame, jint width, jint height, jint format,
        jlong timeNs, jboolean mirror, jint rotation) {
    pthread_mutex_lock(&g_lock);
    int take = g_initialized && g_active;
    pthread_mutex_unlock(&g_lock);
    if (!take || frame == NULL || width <= 0 || height <= 0) {
        return JNI_FALSE;
    }
    int step = format == 2 ? 4 : 1;
    if ((*env)->GetArrayLength(env, frame) < width * height * step) {
        return JNI_FALSE;
    }
    jbyte *bytes = (*env)->GetByteArrayElements(env, frame, NULL);
    const unsigned char *p = (const unsigned char *) bytes;
    int x0 = width, y0 = height, x1 = -1, y1 = -1;
    for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
            const unsigned char *px = p + (y * width + x) * step;
            int value = format == 2 ? (px[0] + px[1] + px[2]) / 3 : px[0];
            if (value > 128) {
                if (x < x0) x0 = x;
                if (x > x1) x1 = x;
                if (y < y0) y0 = y;
                if (y > y1) y1 = y;
            }
        }
    }
    (*env)->ReleaseByteArrayElements(env, frame, bytes, JNI_ABORT);

    pthread_mutex_lock(&g_lock);
    if (g_count == QUEUE_SIZE) {
        g_head = (g_head + 1) % QUEUE_SIZE;
        g_count--;
    }
    Result *r = &g_queue[(g_head + g_count) % QUEUE_SIZE];
    r->action[0] = (float) ++g_frames;
    r->action[1] = (float) rotation;
    if (x1 < 0) {
        r->bbox[0] = r->bbox[1] = r->bbox[2] = r->bbox[3] = -1;
    } else {
        r->bbox[0] = x0;
        r->bbox[1] = y0;
        r->bbox[2] = x1;
        r->bbox[3] = y1;
    }
    g_count++;
    pthread_mutex_unlock(&g_lock);
    return JNI_TRUE;
}

JNIEXPORT jobject JNICALL
Java_com_prisazo_AI_mengbaoqiyuji_Utils_JniServices_GetDaoMetaDatasJni(JNIEnv *env, jobject thiz, jint count) {
    jclass datasClass = (*env)->FindClass(env, "com/prisazo/AI/mengbaoqiyuji/OverrideUnityActivity$DaoMetaDatas");
    jclass dataClass = (*env)->FindClass(env, "com/prisazo/AI/mengbaoqiyuji/OverrideUnityActivity$DaoMetaData");
    jmethodID dataInit = (*env)->GetMethodID(env, dataClass, "<init>", "()V");
    jfieldID actionField = (*env)->GetFieldID(env, dataClass, "actionResult", "[F");
    jfieldID bboxField = (*env)->GetFieldID(env, dataClass, "objectBbox", "[F");

    Result taken[QUEUE_SIZE];
    pthread_mutex_lock(&g_lock);
    int n = count < 0 ? 0 : (count < g_count ? count : g_count);
    for (int i = 0; i < n; i++) {
        taken[i] = g_queue[g_head];
        g_head = (g_head + 1) % QUEUE_SIZE;
        g_count--;
    }
    pthread_mutex_unlock(&g_lock);

    jobjectArray array = (*env)->NewObjectArray(env, n, dataClass, NULL);
    for (int i = 0; i < n; i++) {
        jobject data = (*env)->NewObject(env, dataClass, dataInit);
        jfloatArray action = (*env)->NewFloatArray(env, 2);
        jfloatArray bbox = (*env)->NewFloatArray(env, 4);
        (*env)->SetFloatArrayRegion(env, action, 0, 2, taken[i].action);
        (*env)->SetFloatArrayRegion(env, bbox, 0, 4, taken[i].bbox);
        (*env)->SetObjectField(env, data, actionField, action);
        (*env)->SetObjectField(env, data, bboxField, bbox);
        (*env)->SetObjectArrayElement(env, array, i, data);
    }
    jobject datas = (*env)->NewObject(env, datasClass, (*env)->GetMethodID(env, datasClass, "<init>", "()V"));
    (*env)->SetBooleanField(env, datas, (*env)->GetFieldID(env, datasClass, "isNull", "Z"), n == 0);
    (*env)->SetObjectField(env, datas, (*env)->GetFieldID(env, datasClass, "daoMetaData",
                                                           "[Lcom/prisazo/AI/mengbaoqiyuji/OverrideUnityActivity$DaoMetaData;"), array);
    return datas;
}

JNIEXPORT jboolean JNICALL
Java_com_prisazo_AI_mengbaoqiyuji_Utils_JniServices_SetUploadImageJni(
        JNIEnv *env, jobject thiz, jstring file, jstring id, jstring intrinsics) {
    if (file == NULL) {
        return JNI_FALSE;
    }
    const char *path = (*env)->GetStringUTFChars(env, file, NULL);
    int readable = access(path, R_OK) == 0;
    (*env)->ReleaseStringUTFChars(env, file, path);
    return readable ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL
Java_com_prisazo_AI_mengbaoqiyuji_Utils_JniServices_UpdateSkeletonDataJni(
        JNIEnv *env, jobject thiz, jfloatArray a, jfloatArray b, jfloatArray c, jfloatArray d,
        jfloatArray e, jfloatArray f) {
    jfloatArray parts[6] = {a, b, c, d, e, f};
    pthread_mutex_lock(&g_lock);
    for (int i = 0; i < 6; i++) {
        memset(g_skeleton[i], 0, sizeof g_skeleton[i]);
        if (parts[i] != NULL) {
            jsize n = (*env)->GetArrayLength(env, parts[i]);
            (*env)->GetFloatArrayRegion(env, parts[i], 0, n < SKELETON_SIZE ? n : SKELETON_SIZE, g_skeleton[i]);
        }
    }
    pthread_mutex_unlock(&g_lock);
}
