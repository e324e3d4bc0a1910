package com.wt.weiutils.time;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.wt.weiutils.time.bean.DateType;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 年月选择弹窗：年份从今年往前 yearLimt 年，确定时回调所选月份的 1 日
 */
public class DatePickDialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;
    private final NumberPicker yearPicker;
    private final NumberPicker monthPicker;
    private SimpleDateFormat messageFormat;
    private OnChangeLisener onChangeLisener;
    private OnSureLisener onSureLisener;

    public DatePickDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        yearPicker = picker(context, year, year, year);
        monthPicker = picker(context, 1, 12, now.get(Calendar.MONTH) + 1);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(40, 30, 40, 20);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView);
        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER);
        root.addView(messageView);

        LinearLayout pickers = new LinearLayout(context);
        pickers.setGravity(Gravity.CENTER);
        pickers.addView(yearPicker);
        pickers.addView(label(context, "年"));
        pickers.addView(monthPicker);
        pickers.addView(label(context, "月"));
        root.addView(pickers);

        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> dismiss());
        Button sure = new Button(context);
        sure.setText("确定");
        sure.setOnClickListener(v -> {
            if (onSureLisener != null) {
                onSureLisener.onSure(getSelectDate());
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(sure, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);

        NumberPicker.OnValueChangeListener change = (picker, oldVal, newVal) -> {
            showMessage();
            if (onChangeLisener != null) {
                onChangeLisener.onChanged(getSelectDate());
            }
        };
        yearPicker.setOnValueChangedListener(change);
        monthPicker.setOnValueChangedListener(change);
    }

    private static NumberPicker picker(Context context, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(context);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        picker.setWrapSelectorWheel(false);
        return picker;
    }

    private static TextView label(Context context, String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setPadding(8, 0, 24, 0);
        return view;
    }

    /** 可选的年份数（今年往前） */
    public void setYearLimt(int yearLimt) {
        yearPicker.setMinValue(yearPicker.getMaxValue() - yearLimt);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** 只有年月一种 */
    public void setType(DateType type) {
    }

    /** 标题下方显示所选日期的格式 */
    public void setMessageFormat(String format) {
        messageFormat = new SimpleDateFormat(format, Locale.CHINA);
        showMessage();
    }

    public void setOnChangeLisener(OnChangeLisener onChangeLisener) {
        this.onChangeLisener = onChangeLisener;
    }

    public void setOnSureLisener(OnSureLisener onSureLisener) {
        this.onSureLisener = onSureLisener;
    }

    private Date getSelectDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(yearPicker.getValue(), monthPicker.getValue() - 1, 1);
        return calendar.getTime();
    }

    private void showMessage() {
        if (messageFormat != null) {
            messageView.setText(messageFormat.format(getSelectDate()));
        }
    }

    public interface OnChangeLisener {
        void onChanged(Date date);
    }

    public interface OnSureLisener {
        void onSure(Date date);
    }
}
