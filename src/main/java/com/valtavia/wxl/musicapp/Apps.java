/*
 * Sets up process-wide state when the app starts: it keeps the instance for static access, fixes
 * the download directory, registers with the WeChat SDK and starts the audio SDK's licence check.
 * A static block gives every SmartRefreshLayout a default header and footer. Static order and
 * payment fields carry values between pages. getPhoneWidth and getPhoneHeight read through the
 * stored instance, so they work only after onCreate has run. createCustomDialogTwo builds the
 * version update dialog.
 */
package com.valtavia.wxl.musicapp;

import android.app.Application;
import android.app.Dialog;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prirotor.core.Prirotor;
import com.prirotor.core.PrirotorCallback;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.valtavia.wxl.musicapp.download.Constant;
import com.wt.weiutils.version.v2.callback.CustomVersionDialogListener;

public class Apps extends Application {
    /**
     * Passed both as the app id to createWXAPI and to registerApp, so the two calls always agree.
     */
    private static final String WEIXIN_ID = "YOUR_WECHAT_APP_ID";
    private static final String PRIROTOR_APP_KEY = "YOUR_PRIROTOR_APP_KEY";
    /**
     * Set once in onCreate and null before that, so every static helper that reads it depends on
     * the Application having been created.
     */
    private static Apps apps;
    /** 订单 id，也用作页面间的标记（"-23" 会员订单、"12" 收藏页下载等） */
    public static String urder_id = "";
    /**
     * Static, so these values live only as long as the process and are shared by every page that
     * reads or writes them.
     */
    public static String order_number = "";
    public static String pay_type = "";
    public static String pay_price = "";
    public static int course_id;
    public static boolean mIsStart;

    static {
        // Runs when the class is loaded, before any layout is inflated, so each SmartRefreshLayout
        // without its own header or footer gets the Classics ones.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator((context, layout) -> new ClassicsHeader(context));
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> new ClassicsFooter(context));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        apps = this;
        // The trailing "/" lets callers join a file name straight on; the directory is private to
        // the app and needs no storage permission.
        Constant.FILE_PATH = getExternalFilesDir("download") + "/";
        // The third argument asks the SDK to check the app signature; registerApp must run before
        // any WeChat share or pay call.
        WXAPIFactory.createWXAPI(this, WEIXIN_ID, true).registerApp(WEIXIN_ID);
        // the singing topics' audio SDK; its licence check answers in the callback
        Prirotor.getInstance().init(this, PRIROTOR_APP_KEY, new PrirotorCallback() {
            @Override
            protected void verifiedCallback(int code) {
                Log.i("Prirotor", "verified " + code);
            }
        });
    }

    public static Apps getApps() {
        return apps;
    }

    /**
     * Pixels of the current display, so the value changes when the screen rotates.
     */
    public static int getPhoneWidth() {
        return apps.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getPhoneHeight() {
        return apps.getResources().getDisplayMetrics().heightPixels;
    }

    /** 版本更新弹窗：标题、更新内容、"立即更新"与"以后再说" */
    public static CustomVersionDialogListener createCustomDialogTwo() {
        // Each call of the returned listener builds a new Dialog from the given context. Padding
        // values are raw pixels; setTextSize(18) is in sp.
        return (context, versionBundle) -> {
            Dialog dialog = new Dialog(context);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            layout.setPadding(48, 40, 48, 24);
            TextView title = new TextView(context);
            title.setText(versionBundle.getTitle());
            title.setTextSize(18);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setGravity(Gravity.CENTER);
            TextView content = new TextView(context);
            content.setText(versionBundle.getContent());
            content.setPadding(0, 24, 0, 24);
            Button commit = new Button(context);
            // No click listeners are set here, so the buttons are reached only through these two
            // ids.
            commit.setId(android.R.id.button1);
            commit.setText("立即更新");
            Button cancel = new Button(context);
            cancel.setId(android.R.id.button2);
            cancel.setText("以后再说");
            layout.addView(title);
            layout.addView(content);
            layout.addView(commit);
            layout.addView(cancel);
            dialog.setContentView(layout);
            return dialog;
        };
    }
}
