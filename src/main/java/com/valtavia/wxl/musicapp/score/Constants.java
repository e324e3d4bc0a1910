package com.valtavia.wxl.musicapp.score;

public class Constants
{
    /**
     * Mutable on purpose: Controller adds the output buffer latency to PLAY_DELAY and sets
     * WAVE_DELAY_CUL per device.
     */
    public static int PLAY_DELAY = 50;
    public static int WAVE_DELAY_CUL = 65;
    public static int mDiff = 2;
}
