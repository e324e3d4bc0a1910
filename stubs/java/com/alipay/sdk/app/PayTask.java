// Stand-in for Alipay's PayTask (com.alipay.sdk:alipaysdk-android). Billing is not rebuilt here: every
// payment answers unpaid ("6001", the user cancelled). Only a test's own call to answer() changes the
// next answer; the app never calls it.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static String nextStatus;

    public PayTask(Activity activity) {
    }

    /** For tests: the resultStatus the next payV2 answers with. */
    public static synchronized void answer(String resultStatus) {
        nextStatus = resultStatus;
    }

    /**
     * isShowPayLoading is ignored here; the SDK uses it to show a loading view.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        String status;
        synchronized (PayTask.class) {
            status = nextStatus != null ? nextStatus : "6001";
            nextStatus = null;
        }
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", status);
        return result;
    }
}
