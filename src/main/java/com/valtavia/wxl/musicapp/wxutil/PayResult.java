package com.valtavia.wxl.musicapp.wxutil;

import java.util.Map;

/**
 * 支付宝支付结果；resultStatus 为 "9000" 时支付成功
 */
public class PayResult {
    private final String resultStatus;

    public PayResult(Map<String, String> rawResult) {
        resultStatus = rawResult.get("resultStatus");
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
