/*
 * Callback that returns a Dialog built for the given Context from the given UIData.
 */
package com.wt.weiutils.version.v2.callback;

import android.app.Dialog;
import android.content.Context;

import com.wt.weiutils.version.v2.builder.UIData;

/** 自定义更新弹窗：下载按钮的 id 为 android.R.id.button1，取消按钮为 android.R.id.button2 */
public interface CustomVersionDialogListener {
    Dialog getCustomVersionDialog(Context context, UIData versionBundle);
}
