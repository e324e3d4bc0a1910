// Stand-in for the TitleBar library (com.hjq:titlebar), which no registry here serves:
// a bar with a left icon, a centred title and a right text, only the members this app calls.
package com.hjq.bar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

public class TitleBar extends FrameLayout {
    private final ImageView left;
    private final TextView title;
    private final TextView right;

    public TitleBar(Context context) {
        this(context, null);
    }

    /**
     * The attributes go only to FrameLayout: no title, icon or colour is read from XML here,
     * unlike the library's TitleBar, which takes them from its own attributes.
     */
    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());
        int pad = height / 4;
        left = new ImageView(context);
        left.setPadding(pad, pad, pad, pad);
        addView(left, new LayoutParams(height, height, Gravity.START | Gravity.CENTER_VERTICAL));
        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setTextColor(Color.BLACK);
        title.setSingleLine();
        addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        right = new TextView(context);
        right.setPadding(pad, 0, pad, 0);
        right.setTextColor(Color.BLACK);
        addView(right, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        setMinimumHeight(height);
    }

    public void setOnTitleBarListener(final OnTitleBarListener listener) {
        left.setOnClickListener(listener::onLeftClick);
        title.setOnClickListener(listener::onTitleClick);
        right.setOnClickListener(listener::onRightClick);
    }

    public TitleBar setLeftIcon(int id) {
        left.setImageResource(id);
        return this;
    }

    public CharSequence getTitle() {
        return title.getText();
    }

    public TitleBar setTitle(CharSequence text) {
        title.setText(text);
        return this;
    }

    public TitleBar setTitleColor(int color) {
        title.setTextColor(color);
        return this;
    }

    public CharSequence getRightTitle() {
        return right.getText();
    }

    public TitleBar setRightTitle(CharSequence text) {
        right.setText(text);
        return this;
    }

    public TitleBar setRightColor(int color) {
        right.setTextColor(color);
        return this;
    }
}
