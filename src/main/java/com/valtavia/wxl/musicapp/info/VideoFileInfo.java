/*
 * Pairs a file path with a duration in a simple mutable holder.
 */
package com.valtavia.wxl.musicapp.info;

/**
 * 视频相关信息
 */

public class VideoFileInfo{

    /**
     * 视频路径
     */
    private String video_path;
    /**
     * 视频播放时长
     */
    private long video_time;

    public String getVideo_path() {
        return video_path;
    }

    public void setVideo_path(String video_path) {
        this.video_path = video_path;
    }

    /**
     * Returns a long, unlike the int void_time in VideoInfo, so copying this value into that field
     * needs an explicit narrowing cast.
     */
    public long getVideo_time() {
        return video_time;
    }

    public void setVideo_time(long video_time) {
        this.video_time = video_time;
    }
}
