package com.valtavia.wxl.musicapp.wxutil;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * 支付宝支付：在子线程调起支付，结果 Map 以 Message(what, obj) 发给 handler
 */
public class ZfbPay {
    public static void pay(final Activity activity, final String orderInfo, final Handler handler, final int what) {
        new Thread(() -> {
            Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
            handler.sendMessage(Message.obtain(handler, what, result));
        }).start();
    }
}
