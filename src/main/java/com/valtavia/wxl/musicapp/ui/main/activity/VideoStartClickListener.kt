/*
 * Toggles playback of the video view and the countdown that goes with it. Starting plays the
 * video, shows the playing image, and schedules a VideoProgressTask on a fresh Timer. Pausing
 * pauses the video, shows the paused image and cancels that Timer.
 */
package com.valtavia.wxl.musicapp.ui.main.activity

import android.view.View
import android.widget.ImageView

import com.valtavia.wxl.musicapp.R

import java.util.Timer

import org.salient.artplayer.VideoView

/*
* 开始播放暂停图片点击事件
* */
class VideoStartClickListener(val activity: VideoActivity) : View.OnClickListener{
    override fun onClick(view: View?) {
        activity.start = !activity.start
            if (activity.start){
                activity.findViewById<VideoView>(R.id.Video_particulars_play).start()
                activity.findViewById<ImageView>(R.id.image_video_start).setImageResource(R.drawable.video_start)//播放时
                activity.timer = Timer()
                val task = VideoProgressTask(this)
                // A new Timer is created on each start because a cancelled Timer cannot schedule
                // again. The first tick comes after 1000 ms, then one every 1100 ms.
                activity.timer!!.schedule(task,1000,1100)

            }else{
                activity.findViewById<VideoView>(R.id.Video_particulars_play).pause()
                activity.findViewById<ImageView>(R.id.image_video_start).setImageResource(R.drawable.videp_stop)//暂停时
                // start_time is left as it is, so the next start resumes counting from that value.
                activity.timer!!.cancel()
            }
    }
}
