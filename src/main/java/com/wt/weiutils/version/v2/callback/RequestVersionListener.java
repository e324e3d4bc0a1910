/*
 * Receives a version request's result string, mapped to UIData, or a failure message.
 */
package com.wt.weiutils.version.v2.callback;

import com.wt.weiutils.version.v2.builder.UIData;

/** 版本地址请求的结果；onRequestVersionSuccess 返回 null 时不弹窗 */
public interface RequestVersionListener {
    UIData onRequestVersionSuccess(String result);

    void onRequestVersionFailure(String message);
}
