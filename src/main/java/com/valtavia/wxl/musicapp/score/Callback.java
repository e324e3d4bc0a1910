package com.valtavia.wxl.musicapp.score;

/**
 * Implemented by the screen that hosts the scoring session; called from background threads.
 */
public interface Callback
{
    /**
     * Receives the playback time in milliseconds or, in recording-only mode, the time recorded.
     */
    void onTime(long time);

    void dealFinish();

    void onInit(int value);
}
