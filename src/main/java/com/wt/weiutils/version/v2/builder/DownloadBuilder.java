package com.wt.weiutils.version.v2.builder;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.wt.weiutils.utils.HttpUtil;
import com.wt.weiutils.version.callback.OnCancelListener;
import com.wt.weiutils.version.v2.callback.CustomVersionDialogListener;
import com.wt.weiutils.version.v2.callback.RequestVersionListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * executeMission 请求版本地址，结果交给 RequestVersionListener；它返回的 UIData 不为 null 时弹出更新窗口，
 * 点下载把 downloadUrl 下载到 downloadAPKPath 目录下（文件名取地址最后一段）。
 */
public class DownloadBuilder {
    private final String requestUrl;
    private final RequestVersionListener requestVersionListener;
    private String downloadAPKPath;
    private OnCancelListener onCancelListener;
    private CustomVersionDialogListener customVersionDialogListener;

    /**
     * Package-private, so code outside this package gets one through
     * RequestVersionBuilder.request.
     */
    DownloadBuilder(String requestUrl, RequestVersionListener requestVersionListener) {
        this.requestUrl = requestUrl;
        this.requestVersionListener = requestVersionListener;
    }

    public String getDownloadAPKPath() {
        return downloadAPKPath;
    }

    /**
     * Must be set before the user taps download, because the download thread builds its directory
     * from this path.
     */
    public void setDownloadAPKPath(String downloadAPKPath) {
        this.downloadAPKPath = downloadAPKPath;
    }

    public void setOnCancelListener(OnCancelListener onCancelListener) {
        this.onCancelListener = onCancelListener;
    }

    public void setCustomVersionDialogListener(CustomVersionDialogListener customVersionDialogListener) {
        this.customVersionDialogListener = customVersionDialogListener;
    }

    public void executeMission(final Context context) {
        // The handler is bound to the main looper, so the listener calls and the dialog run on the
        // UI thread whatever thread the reply comes from.
        HttpUtil.getInstance().get(requestUrl, null, 0, new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                String result = (String) msg.obj;
                // An empty result counts as a failed request, and the success method is not
                // called.
                if (result.isEmpty()) {
                    requestVersionListener.onRequestVersionFailure("版本信息请求失败");
                    return;
                }
                UIData uiData = requestVersionListener.onRequestVersionSuccess(result);
                // A null UIData means there is no update to offer, so no dialog is shown.
                if (uiData != null) {
                    showVersionDialog(context, uiData);
                }
            }
        });
    }

    private void showVersionDialog(Context context, final UIData uiData) {
        // A custom dialog must contain views with ids button1 and button2, because they are looked
        // up below.
        final Dialog dialog = customVersionDialogListener != null
                ? customVersionDialogListener.getCustomVersionDialog(context, uiData)
                : new AlertDialog.Builder(context).setTitle(uiData.getTitle()).setMessage(uiData.getContent())
                .setPositiveButton("立即下载", null).setNegativeButton("取消", null).create();
        dialog.setOnCancelListener(d -> {
            if (onCancelListener != null) {
                onCancelListener.onCancel();
            }
        });
        // show() must come first, because an AlertDialog creates its buttons only when it is shown
        // and findViewById would return null before that.
        dialog.show();
        // This replaces the button's own handler, so the dialog is dismissed here by hand;
        // dismissing does not fire the cancel listener.
        dialog.findViewById(android.R.id.button1).setOnClickListener(v -> {
            dialog.dismiss();
            download(uiData.getDownloadUrl());
        });
        // cancel() is used instead of dismiss() so that the OnCancelListener set above runs.
        dialog.findViewById(android.R.id.button2).setOnClickListener(v -> dialog.cancel());
    }

    private void download(final String url) {
        // The download runs on its own thread, since network I/O on the main thread throws
        // NetworkOnMainThreadException.
        new Thread(() -> {
            File dir = new File(downloadAPKPath);
            dir.mkdirs();
            // The file name is whatever follows the last '/', so a URL ending in /apk/v2.apk is
            // saved as v2.apk.
            File file = new File(dir, url.substring(url.lastIndexOf('/') + 1));
            try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buf = new byte[8192];
                int n;
                // read returns -1 at the end of the stream, and a blocking read into a non-empty
                // buffer does not return 0.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } catch (Exception e) {
                // A partial file is deleted on any failure, so no truncated APK is left behind.
                file.delete();
            }
        }).start();
    }
}
