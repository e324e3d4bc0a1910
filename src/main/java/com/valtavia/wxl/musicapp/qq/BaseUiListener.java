/*
 * Handles a login callback: a null or empty JSON response is logged and ignored, a non-empty one
 * is passed to doComplete, and errors or cancellation close the dialog through Util.
 */
package com.valtavia.wxl.musicapp.qq;

import android.util.Log;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

public class BaseUiListener implements IUiListener {

    @Override
    public void onComplete(Object response) {
        if (null == response) {
            Log.i("toby","返回为空,登录失败");
            return;
        }
        // The cast throws ClassCastException if the response is any type other than JSONObject.
        JSONObject jsonResponse = (JSONObject) response;
        if (null != jsonResponse && jsonResponse.length() == 0) {
            Log.i("toby","返回为空,登录失败");
            return;
        }
        Log.i("toby","登录成功");
        doComplete(jsonResponse);
    }

    /**
     * Empty hook; subclasses override it to receive only non-empty responses.
     */
    protected void doComplete(JSONObject values) {

    }

    @Override
    public void onError(UiError e) {
        Log.i("toby","onError" + e.errorDetail);
        Util.dismissDialog();
    }

    @Override
    public void onCancel() {
        Log.i("toby","onCancel");
        Util.dismissDialog();

    }
}
