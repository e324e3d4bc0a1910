package com.wt.weiutils.utils;

import android.os.Handler;
import android.os.Message;

/**
 * 倒计时：每秒向 handler 发一条 what 消息，arg1 为剩余秒数（从 seconds 到 0），obj 为同一数字的文字
 */
public class Time extends Thread {
    private final int seconds;
    private final int what;
    private final Handler handler;

    public Time(int seconds, int what, Handler handler) {
        this.seconds = seconds;
        this.what = what;
        this.handler = handler;
    }

    @Override
    public void run() {
        for (int left = seconds; left >= 0; left--) {
            handler.sendMessage(Message.obtain(handler, what, left, 0, String.valueOf(left)));
            if (left == 0) {
                return;
            }
            try {
                sleep(1000);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
