/* Stand-in for the app's native `mp3lame` library: the JNI side of
 * com.fensatro.hdclass.common.voice.core.SimpleLame over Debian's LAME (libmp3lame).
 * One encoder for the whole process, as SimpleLame's static methods share it. */
// link: -lmp3lame
#include <jni.h>
#include <lame/lame.h>

static lame_global_flags *lame;

JNIEXPORT void JNICALL Java_com_fensatro_hdclass_common_voice_core_SimpleLame_init(
        JNIEnv *env, jclass cls, jint inSampleRate, jint numChannels, jint outSampleRate,
        jint outBitRate, jint quality) {
    if (lame != NULL) {
        lame_close(lame);
    }
    lame = lame_init();
    lame_set_in_samplerate(lame, inSampleRate);
    lame_set_num_channels(lame, numChannels);
    lame_set_out_samplerate(lame, outSampleRate);
    lame_set_brate(lame, outBitRate);
    lame_set_quality(lame, quality);
    /* The stream is written as it is encoded, so no VBR/Info frame is reserved at its start. */
    lame_set_bWriteVbrTag(lame, 0);
    lame_init_params(lame);
}

JNIEXPORT jint JNICALL Java_com_fensatro_hdclass_common_voice_core_SimpleLame_encode(
        JNIEnv *env, jclass cls, jshortArray left, jshortArray right, jint samples,
        jbyteArray mp3buf) {
    jshort *l = (*env)->GetShortArrayElements(env, left, NULL);
    jshort *r = (*env)->GetShortArrayElements(env, right, NULL);
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int size = (*env)->GetArrayLength(env, mp3buf);
    int result = lame_encode_buffer(lame, l, r, samples, (unsigned char *) out, size);
    (*env)->ReleaseShortArrayElements(env, left, l, JNI_ABORT);
    (*env)->ReleaseShortArrayElements(env, right, r, JNI_ABORT);
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    return result;
}

JNIEXPORT jint JNICALL Java_com_fensatro_hdclass_common_voice_core_SimpleLame_flush(
        JNIEnv *env, jclass cls, jbyteArray mp3buf) {
    jbyte *out = (*env)->GetByteArrayElements(env, mp3buf, NULL);
    int size = (*env)->GetArrayLength(env, mp3buf);
    int result = lame_encode_flush(lame, (unsigned char *) out, size);
    (*env)->ReleaseByteArrayElements(env, mp3buf, out, 0);
    return result;
}
