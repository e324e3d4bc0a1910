/*
 * Immutable snapshot of one download's status and byte counts, posted as an event by
 * DownloadLimitManager.
 */
package com.valtavia.wxl.musicapp.download;

/**
 * DownloadLimitManager 经 EventBus 发出的下载状态：downloadStatus 为 "wait"、"download"（进度）、"over"、
 * "cancel"、"error" 之一；progress、total 为字节数。
 */
public class DownloadInfo {
    /**
     * Compared as a plain string; receivers match it against the five status names.
     */
    private final String downloadStatus;
    private final long progress;
    private final long total;
    /**
     * The download's key in DownloadLimitManager and the value cancelDownload uses to find the
     * task.
     */
    private final String fileName;

    public DownloadInfo(String fileName, String downloadStatus, long progress, long total) {
        this.fileName = fileName;
        this.downloadStatus = downloadStatus;
        this.progress = progress;
        this.total = total;
    }

    public String getDownloadStatus() {
        return downloadStatus;
    }

    public long getProgress() {
        return progress;
    }

    public long getTotal() {
        return total;
    }

    public String getFileName() {
        return fileName;
    }
}
