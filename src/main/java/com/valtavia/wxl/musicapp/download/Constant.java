package com.valtavia.wxl.musicapp.download;

/** 下载的视频、音频所在目录（以 "/" 结尾），由 Apps.onCreate 设为应用的外部文件目录 download/ */
public class Constant {
    /**
     * Null until Apps.onCreate sets it.
     */
    public static String FILE_PATH;
}
