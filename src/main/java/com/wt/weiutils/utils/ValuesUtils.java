package com.wt.weiutils.utils;

import android.content.Context;

/**
 * 资源取值
 */
public class ValuesUtils {
    /**
     * Throws Resources.NotFoundException when resId names no string resource.
     */
    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }
}
