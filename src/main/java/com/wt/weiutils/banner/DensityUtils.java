package com.wt.weiutils.banner;

import android.content.Context;

/**
 * dp 换算为 px
 */
public class DensityUtils {
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
