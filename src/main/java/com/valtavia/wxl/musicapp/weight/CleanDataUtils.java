package com.valtavia.wxl.musicapp.weight;

import android.content.Context;

import java.io.File;

/**
 * 应用缓存（内部与外部 cache 目录）的大小与清理
 */
public class CleanDataUtils {

    public static String getTotalCacheSize(Context context) {
        return FileCacheUtils.getFormatSize(getFolderSize(context.getCacheDir()) + getFolderSize(context.getExternalCacheDir()));
    }

    public static void clearAllCache(Context context) {
        deleteDir(context.getCacheDir());
        deleteDir(context.getExternalCacheDir());
    }

    /** 目录下所有文件的字节数，目录不存在时为 0 */
    public static long getFolderSize(File file) {
        long size = 0;
        File[] files = file == null ? null : file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += f.isDirectory() ? getFolderSize(f) : f.length();
            }
        }
        return size;
    }

    /** 清空目录里的内容，目录本身保留 */
    private static void deleteDir(File dir) {
        if (dir != null) {
            FileCacheUtils.deleteFolderFile(dir.getPath(), false);
        }
    }
}
