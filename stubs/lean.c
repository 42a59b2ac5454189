/*
 * Stand-in for the native library "lean" that cc.dorrario.utils.Encryption loads.
 * genKeyOnNative returns a key computed from its input: the 64-bit FNV-1a hash of its
 * UTF-8 bytes, as 16 lowercase hex digits.
 */
#include <jni.h>
#include <stdio.h>
#include <stdint.h>

JNIEXPORT jstring JNICALL
Java_cc_dorrario_utils_Encryption_genKeyOnNative(JNIEnv *env, jclass clazz, jstring id)
{
    char buf[17];
    uint64_t h = 1469598103934665603ULL;
    const char *s = id ? (*env)->GetStringUTFChars(env, id, NULL) : NULL;
    for (const unsigned char *p = (const unsigned char *) s; p && *p; p++) {
        h ^= *p;
        h *= 1099511628211ULL;
    }
    if (s) (*env)->ReleaseStringUTFChars(env, id, s);
    snprintf(buf, sizeof buf, "%016llx", (unsigned long long) h);
    return (*env)->NewStringUTF(env, buf);
}
