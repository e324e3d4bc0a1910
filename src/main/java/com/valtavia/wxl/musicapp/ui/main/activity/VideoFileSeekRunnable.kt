/*
 * Runs on the UI thread, posted by VideoSeekThread after its delay, to resume a video where it was
 * left. It reads the list stored under "javaBean" through Share and turns it into VideoFileInfo
 * entries. It then seeks the shared player for each entry whose video_path equals the activity's
 * file.
 */
package com.valtavia.wxl.musicapp.ui.main.activity

import com.valtavia.wxl.musicapp.base.Share
import com.valtavia.wxl.musicapp.info.VideoFileInfo

import java.util.ArrayList

import org.salient.artplayer.MediaPlayerManager

/*
* 根据视频路径匹配相应的进度值，解决重新播放问题
* */
class VideoFileSeekRunnable(private val thread: VideoSeekThread) : Runnable{
    override fun run() {
        if (Share.getDataList<Any>(thread.activity,"javaBean").isEmpty()){
            return
        }
        // Serializing the untyped list and parsing it again with SeekVideoFileListToken yields
        // real VideoFileInfo objects with typed fields.
        val javaBean = thread.activity.gson!!.fromJson<ArrayList<VideoFileInfo>>(
                thread.activity.gson!!.toJson(Share.getDataList<Any>(thread.activity,
                        "javaBean")),
                SeekVideoFileListToken().type
        )//加载本地数据
        for (i in 0 until javaBean.size){
            if (javaBean[i].video_path==thread.activity.file){//遍历数据，根据视频路径匹配相应的进度值，解决重新播放问题
                thread.activity.log("arr[i].video_time------------->"+javaBean[i].video_time)
                // Each match seeks, so with duplicate paths the last match wins; the saved value
                // plus 500 is passed, e.g. 12000 becomes 12500.
                MediaPlayerManager.instance().seekTo(javaBean[i].video_time+500)
            }
        }

    }
}
