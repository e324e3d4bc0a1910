package com.wt.weiutils.version.callback;

/** 用户取消更新弹窗 */
public interface OnCancelListener {
    /**
     * Fires when the update dialog is cancelled, but not when the download button dismisses it.
     */
    void onCancel();
}
