/*
 * Timer task that counts activity.start_time down by one on each run. It passes the new value to
 * the activity's handler as message 1234, in arg1 and as a string in obj.
 */
package com.valtavia.wxl.musicapp.ui.main.activity

import java.util.TimerTask

/*
* 秒表计时
* */
class VideoProgressTask(private val listener: VideoStartClickListener) :TimerTask() {
    override fun run() {
        listener.activity.start_time--
        val msg = listener.activity.handler!!.obtainMessage()
        msg.arg1 = listener.activity.start_time
        msg.what = 1234
        msg.obj = listener.activity.start_time.toString()
        listener.activity.handler!!.sendMessage(msg)
    }
}
