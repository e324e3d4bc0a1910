package com.wt.weiutils.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 提示
 */
public class ToastUtils {
    /** 一般信息 */
    public static void showInfoToast(Context context, String text) {
        // The application context is used so a toast that outlives its activity keeps no reference
        // to that activity.
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    /** 操作不被允许时的提示，停留久一些 */
    public static void showConfusingToast(Context context, String text) {
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG).show();
    }
}
