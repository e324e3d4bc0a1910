package com.wt.weiutils.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 可指定位置的提示
 */
public class CustomToast {
    public static void showToast(Context context, int gravity, int yOffset, String text) {
        Toast toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
        toast.setGravity(gravity, 0, yOffset);
        toast.show();
    }
}
