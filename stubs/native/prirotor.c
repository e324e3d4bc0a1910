/*
 * Stand-in for the prirotor audio SDK's native libraries (libprirotor-core, -music, -score), which
 * are not available: the build compiles this one file into each of the three, each with only its own
 * part (CORE, MUSIC, SCORE), so that a native method can bind to one library alone. Every native method
 * the Java side declares is here, doing plain work:
 *  - core: the licence verification always refuses (no vendor host is ever contacted);
 *  - music: capture through android.media.AudioRecord (called back into Java); AGC, noise
 *    suppression, effects, pitch, encoding and decoding pass the PCM through unchanged;
 *    resampling, mixing and mono-to-stereo are plain 16-bit PCM arithmetic;
 *  - score: the reader holds no notes and computes no score.
 */
#include <jni.h>
#include <string.h>
#include <stdlib.h>
#include <pthread.h>

#define REFUSED (-1)

static long engine_address = 0x5052;   /* the engine handle init hands to the engines */

/* ---------- com.prirotor.core.Prirotor ---------- */
#ifdef CORE

JNIEXPORT jlong JNICALL Java_com_prirotor_core_Prirotor_initVenago(JNIEnv *env, jclass cls, jstring appkey,
        jobject context, jobject net, jobject callback) {
    jclass c = (*env)->GetObjectClass(env, callback);
    jmethodID verified = (*env)->GetMethodID(env, c, "verifiedCallback", "(I)V");
    (*env)->CallVoidMethod(env, callback, verified, REFUSED);
    return engine_address;
}

JNIEXPORT jint JNICALL Java_com_prirotor_core_Prirotor_setNetContent(JNIEnv *env, jclass cls, jint rc, jstring content) {
    return REFUSED;
}

#endif

/* ---------- com.prirotor.music.EarEngine: capture through AudioRecord ---------- */
#ifdef MUSIC

static jobject recorder;
static pthread_mutex_t recorder_lock = PTHREAD_MUTEX_INITIALIZER;   /* read on the record thread, released on another */

JNIEXPORT jint JNICALL Java_com_prirotor_music_EarEngine_createEngine(JNIEnv *env, jobject self, jlong handle,
        jobject context, jint frequency, jint nchannels) {
    jclass c = (*env)->FindClass(env, "android/media/AudioRecord");
    jint channel = nchannels == 2 ? 12 : 16;           /* CHANNEL_IN_STEREO : CHANNEL_IN_MONO */
    jmethodID min = (*env)->GetStaticMethodID(env, c, "getMinBufferSize", "(III)I");
    jint size = (*env)->CallStaticIntMethod(env, c, min, frequency, channel, 2);
    jmethodID init = (*env)->GetMethodID(env, c, "<init>", "(IIIII)V");
    jobject r = (*env)->NewObject(env, c, init, 1 /* MIC */, frequency, channel, 2 /* PCM 16 bit */,
            size > 0 ? size * 2 : 8192);
    if ((*env)->ExceptionCheck(env) || r == NULL) {
        return -1;
    }
    recorder = (*env)->NewGlobalRef(env, r);
    return 0;
}

static void call(JNIEnv *env, const char *name) {
    if (recorder != NULL) {
        jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, recorder), name, "()V");
        (*env)->CallVoidMethod(env, recorder, m);
    }
}

JNIEXPORT void JNICALL Java_com_prirotor_music_EarEngine_startEngine(JNIEnv *env, jobject self) {
    call(env, "startRecording");
}

JNIEXPORT jint JNICALL Java_com_prirotor_music_EarEngine_reStartEngine(JNIEnv *env, jobject self) {
    call(env, "stop");
    call(env, "startRecording");
    return 0;
}

JNIEXPORT void JNICALL Java_com_prirotor_music_EarEngine_setEarback(JNIEnv *env, jobject self, jboolean enable) {
}

JNIEXPORT jint JNICALL Java_com_prirotor_music_EarEngine_readEngineData(JNIEnv *env, jobject self, jbyteArray buffer,
        jint size) {
    jint n = 0;
    pthread_mutex_lock(&recorder_lock);
    if (recorder != NULL) {
        jmethodID read = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, recorder), "read", "([BII)I");
        n = (*env)->CallIntMethod(env, recorder, read, buffer, 0, size);
    }
    pthread_mutex_unlock(&recorder_lock);
    return n;
}

JNIEXPORT jint JNICALL Java_com_prirotor_music_EarEngine_readEngineLastData(JNIEnv *env, jobject self,
        jbyteArray buffer, jint size) {
    return Java_com_prirotor_music_EarEngine_readEngineData(env, self, buffer, size);
}

JNIEXPORT void JNICALL Java_com_prirotor_music_EarEngine_releaseEngine(JNIEnv *env, jobject self) {
    pthread_mutex_lock(&recorder_lock);
    call(env, "stop");
    call(env, "release");
    if (recorder != NULL) {
        (*env)->DeleteGlobalRef(env, recorder);
        recorder = NULL;
    }
    pthread_mutex_unlock(&recorder_lock);
}

/* ---------- com.prirotor.music.AudioJni ---------- */

/* copies min(n, both lengths) bytes of in to out and answers the count */
static jint pass(JNIEnv *env, jbyteArray in, jint n, jbyteArray out) {
    jint len = (*env)->GetArrayLength(env, in);
    jint room = (*env)->GetArrayLength(env, out);
    if (n > len) n = len;
    if (n > room) n = room;
    if (n <= 0) return 0;
    jbyte *src = (*env)->GetByteArrayElements(env, in, NULL);
    (*env)->SetByteArrayRegion(env, out, 0, n, src);
    (*env)->ReleaseByteArrayElements(env, in, src, JNI_ABORT);
    return n;
}

static jbyteArray copy(JNIEnv *env, jbyteArray in, jint n) {
    jint len = (*env)->GetArrayLength(env, in);
    if (n > len) n = len;
    if (n < 0) n = 0;
    jbyteArray out = (*env)->NewByteArray(env, n);
    pass(env, in, n, out);
    return out;
}

#define JNI(name) Java_com_prirotor_music_AudioJni_##name

JNIEXPORT jint JNICALL JNI(agcInit)(JNIEnv *e, jclass c, jlong handle, jint minLevel, jint maxLevel,
        jint agcMode, jint sampleFreq) { return 0; }
JNIEXPORT jint JNICALL JNI(agcProcess)(JNIEnv *e, jclass c, jbyteArray in, jint n, jbyteArray out) { return pass(e, in, n, out); }
JNIEXPORT void JNICALL JNI(agcDestroy)(JNIEnv *e, jclass c) {}
JNIEXPORT jint JNICALL JNI(nsInit)(JNIEnv *e, jclass c, jlong handle, jint sampleRate, jint sampleNs, jint nsLevel) { return 0; }
JNIEXPORT jint JNICALL JNI(nsProcess)(JNIEnv *e, jclass c, jbyteArray in, jint n, jbyteArray out) { return pass(e, in, n, out); }
JNIEXPORT void JNICALL JNI(nsDestroy)(JNIEnv *e, jclass c) {}
JNIEXPORT jint JNICALL JNI(createEncoder)(JNIEnv *e, jclass c, jlong handle, jint channels, jint sampleFreq,
        jint mode, jint quality) { return 0; }
JNIEXPORT jint JNICALL JNI(encode2mp3)(JNIEnv *e, jclass c, jbyteArray in, jint n, jbyteArray out) { return pass(e, in, n, out); }
JNIEXPORT void JNICALL JNI(closeEncoder)(JNIEnv *e, jclass c) {}
JNIEXPORT jint JNICALL JNI(createDecoder)(JNIEnv *e, jclass c, jlong handle, jint channels) { return 0; }
JNIEXPORT jbyteArray JNICALL JNI(decode2pcm)(JNIEnv *e, jclass c, jbyteArray in, jint n) { return copy(e, in, n); }
JNIEXPORT void JNICALL JNI(closeDecoder)(JNIEnv *e, jclass c) {}
JNIEXPORT jint JNICALL JNI(effectCreate)(JNIEnv *e, jclass c, jlong handle, jint sampleRate, jint channels) { return 0; }
JNIEXPORT void JNICALL JNI(effectProcess)(JNIEnv *e, jclass c, jbyteArray in) {}
JNIEXPORT void JNICALL JNI(effectDestroy)(JNIEnv *e, jclass c) {}
JNIEXPORT void JNICALL JNI(effectSetReverbType)(JNIEnv *e, jclass c, jint reverbType) {}
JNIEXPORT jint JNICALL JNI(createPitch)(JNIEnv *e, jclass c, jlong handle, jint sampleRateIn, jint channelsIn) { return 0; }
JNIEXPORT jint JNICALL JNI(processPitch)(JNIEnv *e, jclass c, jbyteArray in, jint n, jbyteArray out) { return pass(e, in, n, out); }
JNIEXPORT void JNICALL JNI(destroyPitch)(JNIEnv *e, jclass c) {}
JNIEXPORT void JNICALL JNI(setPitch)(JNIEnv *e, jclass c, jfloat pitch) {}
JNIEXPORT void JNICALL JNI(setRate)(JNIEnv *e, jclass c, jint rate) {}

static jint in_rate = 44100, in_channels = 1, out_rate = 44100, out_channels = 1;

JNIEXPORT jint JNICALL JNI(createResample)(JNIEnv *e, jclass c, jlong handle, jint inRate, jint inCh, jint outRate, jint outCh) {
    in_rate = inRate > 0 ? inRate : 44100;
    in_channels = inCh == 2 ? 2 : 1;
    out_rate = outRate > 0 ? outRate : 44100;
    out_channels = outCh == 2 ? 2 : 1;
    return 0;
}

/* 16-bit PCM to the output rate (nearest sample) and channel count */
JNIEXPORT jint JNICALL JNI(resample)(JNIEnv *e, jclass c, jbyteArray raw, jint size, jbyteArray out) {
    jint frames = size / (2 * in_channels);
    jint room = (*e)->GetArrayLength(e, out) / (2 * out_channels);
    jint outFrames = (jint) ((long long) frames * out_rate / in_rate);
    if (outFrames > room) outFrames = room;
    jshort *src = (jshort *) (*e)->GetByteArrayElements(e, raw, NULL);
    jshort *dst = malloc(sizeof(jshort) * (outFrames * out_channels + 1));
    for (jint i = 0; i < outFrames; i++) {
        jint j = (jint) ((long long) i * in_rate / out_rate);
        for (jint ch = 0; ch < out_channels; ch++) {
            dst[i * out_channels + ch] = src[j * in_channels + (ch < in_channels ? ch : 0)];
        }
    }
    (*e)->ReleaseByteArrayElements(e, raw, (jbyte *) src, JNI_ABORT);
    (*e)->SetByteArrayRegion(e, out, 0, outFrames * out_channels * 2, (jbyte *) dst);
    free(dst);
    return outFrames * out_channels * 2;
}

JNIEXPORT void JNICALL JNI(destroyResample)(JNIEnv *e, jclass c) {}

/* the sum of two 16-bit PCM buffers, each scaled by its gain, clipped */
JNIEXPORT jbyteArray JNICALL JNI(mix)(JNIEnv *e, jclass c, jbyteArray a, jint lenA, jfloat gainA, jbyteArray b,
        jint lenB, jfloat gainB) {
    jint n = (lenA > lenB ? lenA : lenB) / 2;
    jshort *pa = (jshort *) (*e)->GetByteArrayElements(e, a, NULL);
    jshort *pb = (jshort *) (*e)->GetByteArrayElements(e, b, NULL);
    jshort *mixed = malloc(sizeof(jshort) * (n + 1));
    for (jint i = 0; i < n; i++) {
        float v = (i < lenA / 2 ? pa[i] * gainA : 0) + (i < lenB / 2 ? pb[i] * gainB : 0);
        mixed[i] = (jshort) (v > 32767 ? 32767 : v < -32768 ? -32768 : v);
    }
    (*e)->ReleaseByteArrayElements(e, a, (jbyte *) pa, JNI_ABORT);
    (*e)->ReleaseByteArrayElements(e, b, (jbyte *) pb, JNI_ABORT);
    jbyteArray out = (*e)->NewByteArray(e, n * 2);
    (*e)->SetByteArrayRegion(e, out, 0, n * 2, (jbyte *) mixed);
    free(mixed);
    return out;
}

/* each 16-bit mono sample twice */
JNIEXPORT jbyteArray JNICALL JNI(toStereo)(JNIEnv *e, jclass c, jbyteArray raw, jint length) {
    jint n = length / 2;
    jshort *src = (jshort *) (*e)->GetByteArrayElements(e, raw, NULL);
    jshort *dst = malloc(sizeof(jshort) * (n * 2 + 1));
    for (jint i = 0; i < n; i++) {
        dst[2 * i] = dst[2 * i + 1] = src[i];
    }
    (*e)->ReleaseByteArrayElements(e, raw, (jbyte *) src, JNI_ABORT);
    jbyteArray out = (*e)->NewByteArray(e, n * 4);
    (*e)->SetByteArrayRegion(e, out, 0, n * 4, (jbyte *) dst);
    free(dst);
    return out;
}

#endif

/* ---------- com.prirotor.score.VeaReader: no notes, no score ---------- */
#ifdef SCORE

#define VEA(name) Java_com_prirotor_score_VeaReader_##name

JNIEXPORT jint JNICALL VEA(create)(JNIEnv *e, jclass c, jlong handle, jbyteArray vea, jint sampleRate, jdouble ex) { return 0; }
JNIEXPORT void JNICALL VEA(destroy)(JNIEnv *e, jclass c) {}
JNIEXPORT void JNICALL VEA(calc)(JNIEnv *e, jclass c, jint msPrePx, jint xOffsetPx, jint viewHeight, jint blockHeight) {}
JNIEXPORT jint JNICALL VEA(calHitInfo)(JNIEnv *e, jclass c, jintArray drawRect, jint time) { return 0; }
JNIEXPORT jint JNICALL VEA(calRecInfo)(JNIEnv *e, jclass c, jint wordIndex, jint blockWidth, jint recordTime) { return 0; }
JNIEXPORT jboolean JNICALL VEA(isPositionValid)(JNIEnv *e, jclass c, jint pos) { return JNI_FALSE; }
JNIEXPORT void JNICALL VEA(getStandardRect)(JNIEnv *e, jclass c, jint wordIndex, jintArray standardRect) {}
JNIEXPORT jint JNICALL VEA(getFictitiousPos)(JNIEnv *e, jclass c) { return 0; }
JNIEXPORT jint JNICALL VEA(getListSize)(JNIEnv *e, jclass c) { return 0; }
JNIEXPORT jint JNICALL VEA(getMaxPos)(JNIEnv *e, jclass c) { return 0; }
JNIEXPORT jint JNICALL VEA(getCurrentWordIndex)(JNIEnv *e, jclass c, jint time) { return -1; }   /* no word at any time */
JNIEXPORT jfloat JNICALL VEA(getScore)(JNIEnv *e, jclass c) { return 0; }
JNIEXPORT jfloat JNICALL VEA(getParagraphScore)(JNIEnv *e, jclass c, jint paraBegin, jint paraEnd) { return 0; }
JNIEXPORT jint JNICALL VEA(feedRecordBuffer)(JNIEnv *e, jclass c, jbyteArray buf, jint len) { return 0; }
JNIEXPORT void JNICALL VEA(reset)(JNIEnv *e, jclass c, jlong time) {}
#endif
