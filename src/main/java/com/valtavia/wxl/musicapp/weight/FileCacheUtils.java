package com.valtavia.wxl.musicapp.weight;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 缓存文件的删除与大小显示
 */
public class FileCacheUtils {

    /** 删除 filePath 下的所有文件；deleteThisPath 为 true 时连同 filePath 本身 */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
        File file = new File(filePath);
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteFolderFile(f.getPath(), true);
            }
        }
        if (deleteThisPath) {
            file.delete();
        }
    }

    /** 字节数显示为 B / KB / MB / GB */
    public static String getFormatSize(long size) {
        DecimalFormat format = new DecimalFormat("0.00");
        if (size < 1024) {
            return size + "B";
        } else if (size < 1024 * 1024) {
            return format.format(size / 1024.0) + "KB";
        } else if (size < 1024 * 1024 * 1024) {
            return format.format(size / 1024.0 / 1024) + "MB";
        }
        return format.format(size / 1024.0 / 1024 / 1024) + "GB";
    }
}
