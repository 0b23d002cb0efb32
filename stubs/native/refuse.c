/* Stand-in for the app's missing native library "refuse" (loaded by utils/funna.java). The real one
   holds the backend's signing key; this one answers every call with an empty string. */
#include <jni.h>

static jstring empty(JNIEnv *env) { return (*env)->NewStringUTF(env, ""); }

JNIEXPORT jstring JNICALL Java_com_taltetix_parttime_utils_funna_getUser(JNIEnv *env, jobject self, jobject ctx) { return empty(env); }
JNIEXPORT jstring JNICALL Java_com_taltetix_parttime_utils_funna_getPurt(JNIEnv *env, jobject self, jobject ctx) { return empty(env); }
JNIEXPORT jstring JNICALL Java_com_taltetix_parttime_utils_funna_getShop(JNIEnv *env, jobject self, jobject ctx) { return empty(env); }
