/*
 * Text view for a banner indicator, drawn as white 14sp text on the text_indicator_bg drawable
 * with 5dp padding on every side.
 */
package com.wt.weiutils.banner;

import android.content.Context;
import android.graphics.Color;

import androidx.appcompat.widget.AppCompatTextView;

import com.wt.weiutils.R;

public class NumberIndicator extends AppCompatTextView {

    public NumberIndicator(Context context) {
        super(context);
        setTextColor(Color.WHITE);
        setTextSize(14);
        setBackgroundResource(R.drawable.text_indicator_bg);
        int padding = DensityUtils.dp2px(context, 5);
        setPadding(padding, padding, padding, padding);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is passed for both dimensions, so the height is measured under the same
        // constraints as the width.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
