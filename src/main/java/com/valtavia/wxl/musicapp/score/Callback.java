package com.valtavia.wxl.musicapp.score;

/**
 * Implemented by the screen that hosts the scoring session; called from background threads.
 */
public abstract interface Callback
{
    /**
     * Receives the playback time in milliseconds or, in recording-only mode, the time recorded.
     */
    public abstract void onTime(long time);

    public abstract void dealFinish();

    public abstract void onInit(int value);
}
