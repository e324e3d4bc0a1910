/*
 * Declares the static JNI entry points of the prirotor-score native library, which is loaded when
 * the class initializes. Callers in this package reach them through VeanScoreEngine.
 */
package com.prirotor.score;

public class VeaReader {
    static {
        System.loadLibrary("prirotor-score");
    }
    protected static native int create(long handle,byte[] vea,int sampleRate,double ex);
    protected static native void destroy();
    protected static native void calc(int msPrePx, int xOffsetPx, int viewHeight,int blockHeight);
    /**
     * calHitInfo and getStandardRect write into the caller's array. The views read its three slots
     * as start x, end x and y in pixels.
     */
    protected static native int calHitInfo(int [] drawRect,int time);
    protected static native int calRecInfo(int wordIndex,int blockWidth,int recordTime);
    protected static native boolean isPositionValid(int pos);
    protected static native void getStandardRect(int wordIndex,int [] standardRect);
    protected static native int getFictitiousPos();
    protected static native int getListSize();
    protected static native int getMaxPos();
    protected static native int getCurrentWordIndex(int time);
    protected static native float getScore();
    protected static native float getParagraphScore(int paraBegin,int paraEnd);
    protected static native int feedRecordBuffer(byte[] recordBuffer,int recordLength);
    protected static native void reset(long time);
}
