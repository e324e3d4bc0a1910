/*
 * A wait dialog assembled in code with no layout resource: a centered row holding a ProgressBar
 * and, only for a non-empty message, a TextView after it.
 */
package com.wt.weiutils.weight;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载等待弹窗
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, String message) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(40, 40, 40, 40);
        layout.addView(new ProgressBar(context));
        // TextUtils.isEmpty treats null and "" alike, so either gives a spinner alone.
        if (!TextUtils.isEmpty(message)) {
            TextView text = new TextView(context);
            text.setText(message);
            layout.addView(text);
        }
        setContentView(layout);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void dismiss() {
        // Guarding on isShowing turns repeated or early dismiss calls into no-ops.
        if (isShowing()) {
            super.dismiss();
        }
    }
}
