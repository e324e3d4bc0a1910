package com.valtavia.wxl.musicapp.score;

public class Constants
{
    /**
     * Mutable on purpose: each controller sets PLAY_DELAY to PLAY_DELAY_BASE plus the output
     * buffer latency and sets WAVE_DELAY_CUL per device.
     */
    public static final int PLAY_DELAY_BASE = 50;
    public static int PLAY_DELAY = PLAY_DELAY_BASE;
    public static int WAVE_DELAY_CUL = 65;
    public static int mDiff = 2;
}
