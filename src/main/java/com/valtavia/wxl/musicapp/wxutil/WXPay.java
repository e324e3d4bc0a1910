package com.valtavia.wxl.musicapp.wxutil;

import android.app.Activity;
import android.util.Log;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付：用服务器下单返回的参数调起微信，结果由 WXPayEntryActivity 接收
 */
public class WXPay {
    private final Activity activity;

    public WXPay(Activity activity) {
        this.activity = activity;
    }

    /** json：服务器返回的 appid、partnerid、prepayid、noncestr、timestamp、package、sign */
    public void payByNet(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            PayReq req = new PayReq();
            req.appId = obj.optString("appid");
            req.partnerId = obj.optString("partnerid");
            req.prepayId = obj.optString("prepayid");
            req.nonceStr = obj.optString("noncestr");
            req.timeStamp = obj.optString("timestamp");
            req.packageValue = obj.optString("package");
            req.sign = obj.optString("sign");
            IWXAPI api = WXAPIFactory.createWXAPI(activity, req.appId);
            api.registerApp(req.appId);
            api.sendReq(req);
        } catch (JSONException e) {
            Log.e("WXPay", "pay params: " + json, e);
        }
    }
}
