/*
 * Native engine backed by the prirotor-music library. createEngine takes the engine handle, a
 * Context, the sample frequency and the channel count. readEngineData and readEngineLastData fill
 * a caller-supplied buffer of the given size.
 */
package com.prirotor.music;

import android.content.Context;

public class EarEngine {
    static {
        System.loadLibrary("prirotor-music");
    }

    protected native int createEngine(long handle, Context context, int frequency, int nchannels);

    protected native int reStartEngine();

    protected native void startEngine();

    protected native void setEarback(boolean enable);

    protected native int readEngineData(byte[] buffer, int buffer_size);

    protected native int readEngineLastData(byte[] buffer, int buffer_size);

    protected native void releaseEngine();
}
