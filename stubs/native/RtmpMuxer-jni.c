/*
 * Stand-in for the native RTMP sender "RtmpMuxer-jni" of student/screen/RtmpMuxer. It connects to
 * no server and sends nothing: open() accepts an rtmp:// URL, sendSpsAndPps() accepts an SPS and a
 * PPS NAL unit (each with its 00 00 00 01 start code), sendVideoData() accepts frames once the
 * SPS/PPS arrived, close() ends an open session; each answers as a sender would (false when out of
 * order or malformed). The last session is kept in memory; received() (bound to the test class
 * RtmpPublisherTest) reports it as "url|sps hex|pps hex|frames|open".
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

typedef struct {
    char url[512];
    unsigned char sps[256], pps[256];
    int sps_len, pps_len;
    int frames;
    int open;
} muxer_t;

static muxer_t last;

static int nal_type(const unsigned char *nal, int len) {
    if (len < 5 || nal[0] != 0 || nal[1] != 0 || nal[2] != 0 || nal[3] != 1) {
        return -1;
    }
    return nal[4] & 0x1F;
}

JNIEXPORT jlong JNICALL Java_com_fensatro_hdclass_student_screen_RtmpMuxer_nativeCreate(JNIEnv *env, jclass cls) {
    return (jlong) (intptr_t) calloc(1, sizeof(muxer_t));
}

JNIEXPORT void JNICALL Java_com_fensatro_hdclass_student_screen_RtmpMuxer_nativeDestroy(JNIEnv *env, jclass cls, jlong h) {
    muxer_t *m = (muxer_t *) (intptr_t) h;
    if (m) {
        last = *m;
        free(m);
    }
}

JNIEXPORT jboolean JNICALL Java_com_fensatro_hdclass_student_screen_RtmpMuxer_nativeOpen(JNIEnv *env, jclass cls, jlong h, jstring url) {
    muxer_t *m = (muxer_t *) (intptr_t) h;
    const char *u = (*env)->GetStringUTFChars(env, url, NULL);
    int ok = m && !m->open && strncmp(u, "rtmp://", 7) == 0 && strlen(u) > 7 && strlen(u) < sizeof(m->url);
    if (ok) {
        memset(m, 0, sizeof(*m));
        strcpy(m->url, u);
        m->open = 1;
        last = *m;
    }
    (*env)->ReleaseStringUTFChars(env, url, u);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_fensatro_hdclass_student_screen_RtmpMuxer_nativeClose(JNIEnv *env, jclass cls, jlong h) {
    muxer_t *m = (muxer_t *) (intptr_t) h;
    if (!m || !m->open) {
        return JNI_FALSE;
    }
    m->open = 0;
    last = *m;
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_fensatro_hdclass_student_screen_RtmpMuxer_nativeSendSpsAndPps(JNIEnv *env, jclass cls, jlong h,
        jbyteArray sps, jint sps_len, jbyteArray pps, jint pps_len, jlong ts) {
    muxer_t *m = (muxer_t *) (intptr_t) h;
    if (!m || !m->open || sps_len > (jint) sizeof(m->sps) || pps_len > (jint) sizeof(m->pps)
            || sps_len > (*env)->GetArrayLength(env, sps) || pps_len > (*env)->GetArrayLength(env, pps)) {
        return JNI_FALSE;
    }
    (*env)->GetByteArrayRegion(env, sps, 0, sps_len, (jbyte *) m->sps);
    (*env)->GetByteArrayRegion(env, pps, 0, pps_len, (jbyte *) m->pps);
    m->sps_len = sps_len;
    m->pps_len = pps_len;
    last = *m;
    return nal_type(m->sps, sps_len) == 7 && nal_type(m->pps, pps_len) == 8 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_com_fensatro_hdclass_student_screen_RtmpMuxer_nativeSendVideoData(JNIEnv *env, jclass cls, jlong h,
        jbyteArray data, jint len, jlong ts) {
    muxer_t *m = (muxer_t *) (intptr_t) h;
    unsigned char head[5];
    if (!m || !m->open || m->sps_len == 0 || len < 5 || len > (*env)->GetArrayLength(env, data)) {
        return JNI_FALSE;
    }
    (*env)->GetByteArrayRegion(env, data, 0, 5, (jbyte *) head);
    if (nal_type(head, 5) < 0) {
        return JNI_FALSE;
    }
    m->frames++;
    last = *m;
    return JNI_TRUE;
}

static void hex(char *out, const unsigned char *b, int n) {
    for (int i = 0; i < n; i++) {
        sprintf(out + 2 * i, "%02x", b[i]);
    }
    out[2 * n] = 0;
}

JNIEXPORT jstring JNICALL Java_com_fensatro_hdclass_student_screen_RtmpPublisherTest_received(JNIEnv *env, jclass cls) {
    char sps[513], pps[513], out[1700];
    hex(sps, last.sps, last.sps_len);
    hex(pps, last.pps, last.pps_len);
    snprintf(out, sizeof(out), "%s|%s|%s|%d|%d", last.url, sps, pps, last.frames, last.open);
    return (*env)->NewStringUTF(env, out);
}
