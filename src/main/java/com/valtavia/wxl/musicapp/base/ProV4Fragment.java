/*
 * Base fragment that receives every network reply through a main-thread handler and screens it
 * before the subclass sees it. Timeouts and load errors dismiss the loading dialog, show a centred
 * toast and still reach the subclass; replies signalling a login elsewhere, a disabled user or a
 * missing token log the user out and restart the app. isVisable tracks setUserVisibleHint, which
 * calls loadData on every show. isPrepared is set by subclasses through setPrepared and cleared in
 * onDestroyView.
 */
package com.valtavia.wxl.musicapp.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.wt.weiutils.utils.AppManager;
import com.wt.weiutils.utils.CustomToast;
import com.wt.weiutils.weight.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * Fragment 基类：接口回调统一交给 handler（同 ProActivity：超时、加载出错、被踢下线），
 * 视图已建好（isPrepared）且对用户可见（isVisable）时 loadData() 加载数据。
 */
public abstract class ProV4Fragment extends Fragment {
    /**
     * Message what values for a timeout and a load failure; any other what is treated as a reply
     * carrying a String body.
     */
    private static final int ERROR = 404;
    private static final int ERROR_BUG = 405;
    /**
     * Never set true here; subclasses call setPrepared once their views exist.
     */
    protected boolean isPrepared;
    protected boolean isVisable;
    protected Activity activity_;
    protected Gson gson;
    protected LoadingDialog loadingDialog;
    protected Handler handler;

    public abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void handler(Message msg);

    public abstract void loadData();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity_ = getActivity();
        gson = new Gson();
        // Created in onCreate, so the fragment must be attached to an activity by then.
        loadingDialog = new LoadingDialog(activity_, "");
        // Built here so the handler exists before any request can reply.
        handler = new ProHandler(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The views are gone, so loadData must not touch them until the view is rebuilt and
        // setPrepared is called again.
        isPrepared = false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        isVisable = isVisibleToUser;
        if (isVisibleToUser) {
            // Called whatever isPrepared is, so loadData itself must check that the views exist.
            loadData();
        }
    }

    public boolean isPrepared() {
        return isPrepared;
    }

    public void setPrepared(boolean prepared) {
        isPrepared = prepared;
    }

    public boolean isVisable() {
        return isVisable;
    }

    public Gson getGson() {
        return gson;
    }

    public LoadingDialog getLoadingDialog() {
        return loadingDialog;
    }

    public Handler getHandler() {
        return handler;
    }

    public void log(String message) {
        Log.i("devlog", message);
    }

    //居中提示
    public void showToastShort(Context context, String s) {
        CustomToast.showToast(context, Gravity.CENTER, 0, s);
    }

    /** 清除登录信息，从启动页重新开始 */
    private void logout(String text) {
        showToastShort(activity_, text);
        // Clears the saved login, then relaunches the app's launch activity with the task cleared
        // and finishes the current activity.
        Share.Companion.clearUidOrToken(activity_);
        Intent intent = activity_.getPackageManager().getLaunchIntentForPackage(activity_.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity_.startActivity(intent);
        AppManager.getInstance().finishActivity(activity_);
    }

    /**
     * Static with a weak reference so a pending message does not keep a destroyed fragment in
     * memory; messages arriving after it is collected are dropped.
     */
    static class ProHandler extends Handler {
        private final WeakReference<ProV4Fragment> weak;

        ProHandler(ProV4Fragment fragment) {
            // Bound to the main looper, so handler(msg) always runs on the UI thread whichever
            // thread sent the message.
            super(Looper.getMainLooper());
            weak = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ProV4Fragment fragment = weak.get();
            if (fragment == null) {
                return;
            }
            // Both error codes still reach the subclass after the toast, so it can end its own
            // refresh state.
            if (msg.what == ERROR || msg.what == ERROR_BUG) {
                fragment.loadingDialog.dismiss();
                fragment.showToastShort(fragment.activity_, msg.what == ERROR ? "网络连接超时，请检查网络!" : "加载超时");
                fragment.handler(msg);
                return;
            }
            // Any other message must carry a String in obj, or the cast fails.
            String strBack = (String) msg.obj;
            String code = "";
            String systemMsg = "";
            // A body without "code" or one that fails to parse leaves code and systemMsg empty, so
            // it passes straight to the subclass.
            if (strBack.contains("code")) {
                try {
                    JSONObject json = new JSONObject(strBack);
                    code = json.optString("code");
                    systemMsg = json.optString("system_msg");
                } catch (JSONException ignored) {
                }
            }
            // E.g. code "210" with any other system_msg logs out; code "210" with "已全部解锁" is
            // passed on as a normal reply.
            if (code.equals("210") && !systemMsg.equals("已全部解锁")) {
                fragment.logout("您的账号在其他地方登陆");
            } else if (systemMsg.equals("用户被禁用或已删除") || systemMsg.equals("缺少参数token")) {
                fragment.logout(systemMsg);
            } else {
                fragment.handler(msg);
            }
        }
    }
}
