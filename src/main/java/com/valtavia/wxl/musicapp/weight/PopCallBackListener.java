package com.valtavia.wxl.musicapp.weight;

/**
 * 分享弹窗的选择
 */
public interface PopCallBackListener {
    void onShareWeChat();

    void onShareFriend();

    void onShareQQ();

    void onSaveOrCancel();
}
