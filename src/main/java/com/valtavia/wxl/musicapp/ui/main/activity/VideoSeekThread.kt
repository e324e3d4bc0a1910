package com.valtavia.wxl.musicapp.ui.main.activity

import android.os.Looper

/*
* 根据视频路径匹配相应的进度值，解决重新播放问题
* */
class VideoSeekThread(val activity: VideoActivity) : Thread() {
    /**
     * Waits 500 ms off the UI thread, then posts the seek to the UI thread.
     */
    override fun run() {
        Looper.prepare()
        try {
            sleep(500)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        activity.runOnUiThread(VideoFileSeekRunnable(this))
        // Nothing is posted to this thread's own looper: it is quit, so loop() returns and the
        // thread ends after posting.
        Looper.myLooper()?.quit()
        Looper.loop()
    }
}
