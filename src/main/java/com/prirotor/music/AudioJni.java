package com.prirotor.music;

/**
 * Static bridge to the music library. Each create/init call takes the engine address as handle and
 * sets up one shared native instance, which its matching destroy/close call releases, so only one
 * of each processor exists at a time.
 */
public class AudioJni {
    static {
        System.loadLibrary("prirotor-music");
    }


    protected static native int agcInit(long handle, int minLevel, int maxLevel, int agcMode, int sampleFreq);

    /**
     * The byte arrays carry raw audio; nSamples counts samples, not bytes. The int return is
     * whatever status the native side reports.
     */
    protected static native int agcProcess(byte[] inData, int nSamples, byte[] outData);

    protected static native void agcDestroy();

    protected static native int createEncoder(long handle, int channels, int sampleFreq, int mode, int quality);

    protected static native int encode2mp3(byte[] input, int samples, byte[] output);

    protected static native void closeEncoder();

    protected static native int createDecoder(long handle, int channels);

    /**
     * Returns a new array, so a caller does not size the output buffer for decoding.
     */
    protected static native byte[] decode2pcm(byte[] input, int length);

    protected static native void closeDecoder();

    protected static native int nsInit(long handle, int sampleRate, int sampleNs, int nsLevel);

    protected static native int nsProcess(byte[] inData, int nSamples, byte[] outData);

    protected static native void nsDestroy();

    protected static native int effectCreate(long handle, int sampleRate, int channels);

    protected static native void effectProcess(byte[] inBuffer);

    protected static native void effectDestroy();

    protected static native void effectSetReverbType(int reverbType);

    protected static native int createResample(long handle, int sampleRateIn, int channelsIn, int sampleRateOut, int channelsOut);

    protected static native int resample(byte[] raw, int rawSize, byte[] resampleData);

    protected static native void destroyResample();

    protected static native int createPitch(long handle, int sampleRateIn, int channelsIn);

    protected static native int processPitch(byte[] raw, int rawSize, byte[] pitchData);

    protected static native void destroyPitch();

    /**
     * gain1 and gain2 are per-buffer float factors applied when the two inputs are combined.
     */
    protected static native byte[] mix(byte[] buffer1, int length1, float gain1, byte[] buffer2, int length2, float gain2);

    protected static native void setPitch(float pitch);

    protected static native void setRate(int rate);

    protected static native byte[] toStereo(byte[] raw, int length);
}
