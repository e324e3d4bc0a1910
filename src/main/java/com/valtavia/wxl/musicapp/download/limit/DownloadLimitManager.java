/*
 * Downloads files into Constant.FILE_PATH on a pool of MAX threads, extra requests waiting in the
 * pool's queue. Tasks are keyed by file name, so a second request for the same name is ignored
 * while the first is pending or running. Each task asks for a byte range when part of the file
 * already exists, writes the body, and posts its status through EventBus. The shared map decides
 * which outcome is posted: a task posts over or error only if it is still in the map, so a
 * cancelled task posts nothing more after cancel.
 */
package com.valtavia.wxl.musicapp.download.limit;

import com.valtavia.wxl.musicapp.download.Constant;
import com.valtavia.wxl.musicapp.download.DownloadInfo;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载到 Constant.FILE_PATH（文件名取地址最后一段），同时最多 MAX 个，其余等待；已有一部分的文件从断点续传。
 * 状态以 DownloadInfo 经 EventBus 发出：wait、download（进度每变 1% 一次）、over、cancel、error。
 */
public class DownloadLimitManager {
    /**
     * With 3 threads a fourth download posts "wait" and starts only when one of the first three
     * ends.
     */
    private static final int MAX = 3;
    private static DownloadLimitManager instance;
    private final ExecutorService executor = Executors.newFixedThreadPool(MAX);
    /**
     * Key is the last path segment of the URL, so two URLs ending in the same name count as one
     * download.
     */
    private final Map<String, Task> tasks = new ConcurrentHashMap<>();

    public static synchronized DownloadLimitManager getInstance() {
        if (instance == null) {
            instance = new DownloadLimitManager();
        }
        return instance;
    }

    public void download(String url) {
        Task task = new Task(url);
        // A duplicate request posts nothing and is not queued.
        if (tasks.putIfAbsent(task.fileName, task) == null) {
            task.post("wait");
            executor.execute(task);
        }
    }

    /** 远端文件的长度，取不到时为 0 */
    public long getContentLength(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // getContentLengthLong returns -1 when the server sends no length, which becomes 0
            // here.
            return Math.max(conn.getContentLengthLong(), 0);
        } catch (IOException e) {
            return 0;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public void cancelDownload(DownloadInfo info) {
        // The loop in run stops at its next chunk; the partial file stays on disk, so a later
        // download resumes from it.
        Task task = tasks.remove(info.getFileName());
        if (task != null) {
            task.cancelled = true;
            task.post("cancel");
        }
    }

    private class Task implements Runnable {
        final String url;
        final String fileName;
        volatile boolean cancelled;
        long progress;
        long total;

        Task(String url) {
            this.url = url;
            // E.g. ".../audio/lesson1.mp3" gives "lesson1.mp3".
            this.fileName = url.substring(url.lastIndexOf('/') + 1);
        }

        void post(String status) {
            EventBus.getDefault().post(new DownloadInfo(fileName, status, progress, total));
        }

        @Override
        public void run() {
            // Covers a task cancelled while it was still waiting in the pool's queue.
            if (cancelled) {
                return;
            }
            File file = new File(Constant.FILE_PATH, fileName);
            HttpURLConnection conn = null;
            try {
                file.getParentFile().mkdirs();
                conn = (HttpURLConnection) new URL(url).openConnection();
                if (file.length() > 0) {
                    // Asks only for the bytes after those already on disk, e.g. 3000 bytes saved
                    // gives "bytes=3000-".
                    conn.setRequestProperty("Range", "bytes=" + file.length() + "-");
                }
                if (conn.getResponseCode() >= 400) {
                    throw new IOException("HTTP " + conn.getResponseCode());
                }
                // A 206 reply means the server honoured the range, so the file is appended to; a
                // 200 reply carries the whole file, so it is rewritten from the start.
                boolean resume = conn.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
                progress = resume ? file.length() : 0;
                // The reply length covers only the bytes sent, so the saved bytes are added back:
                // 3000 saved plus 7000 sent gives 10000, and progress starts at 30%.
                total = progress + conn.getContentLengthLong();
                try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file, resume)) {
                    byte[] buf = new byte[8192];
                    long percent = -1;
                    int n;
                    while (!cancelled && (n = in.read(buf)) > 0) {
                        out.write(buf, 0, n);
                        progress += n;
                        // Posts only when the whole percent changes, so a large file sends about
                        // one event per percent, not one per 8 KB chunk.
                        if (progress * 100 / total != percent) {
                            percent = progress * 100 / total;
                            post("download");
                        }
                    }
                }
                // The two-argument remove succeeds only if this task is still mapped, so a
                // cancelled task does not post "over".
                if (tasks.remove(fileName, this)) {
                    post("over");
                }
            } catch (IOException e) {
                // The partial file is kept, so retrying resumes from it.
                if (tasks.remove(fileName, this)) {
                    post("error");
                }
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }
}
