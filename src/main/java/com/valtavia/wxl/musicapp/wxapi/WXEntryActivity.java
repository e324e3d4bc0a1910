/*
 * Handles WeChat SDK callbacks for login. A successful auth response is exchanged in three chained
 * asynchronous requests: the authorization code for an access token, the token for the WeChat user
 * profile, and the profile's openid for an account from the app backend. Each request reports back
 * through a main-looper Handler keyed by its own what code (111, 222, then 99). The last reply
 * reaches the shared handler field, which either opens MainActivity with saved credentials or
 * opens BangActivity with the openid. The openid, nickname and headimgurl fields are filled in by
 * the profile step and read later by the handler.
 */
package com.valtavia.wxl.musicapp.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.fastjson.JSON;
import com.valtavia.wxl.musicapp.MainActivity;
import com.valtavia.wxl.musicapp.base.Config;
import com.valtavia.wxl.musicapp.base.Share;
import com.valtavia.wxl.musicapp.ui.login.BangActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wt.weiutils.utils.AppManager;
import com.wt.weiutils.utils.HttpUtil;
import com.wt.weiutils.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信回调(登录)页面
 */

public class WXEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    /**
     * 注册成功的APP_ID
     */
    private static final String WEIXIN_OLD_ID = "YOUR_WECHAT_APP_ID";
    /**
     * Empty until the user-info step (what 222) stores the profile's openid; the handler's 202
     * branch then passes it to BangActivity.
     */
    String openid = "";
    String nickname = "";
    /**
     * 实例本身
     */
    private static WXEntryActivity entryActivity;
    /**
     *  API接口
     */
    private IWXAPI api;
    WXAccessTokenEntity accessTokenEntity;
    private String wx_openid;
    /**
     * Receives backend replies on the main thread; msg.what says which request answered (88 for a
     * bind result, 99 for a login result). A JSONException is only printed, so a malformed reply
     * leaves the activity open.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            String result = msg.obj.toString();
            switch (msg.what) {
                case 88:
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        String msg1 = jsonObject.getString("msg");
                        // A bind reply with code 200 records the bound state via saveWei("1"); any
                        // other code shows the server's msg text; both paths then close the
                        // activity.
                        if (code == 200) {
                            Share.Companion.saveWei(WXEntryActivity.this, "1");
                            ToastUtils.showInfoToast(WXEntryActivity.this, "绑定成功");
                            finish();
                        } else {
                            ToastUtils.showInfoToast(WXEntryActivity.this, msg1);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case 99:
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        int code = jsonObject.getInt("code");
                        // Code 200 carries data.id, data.mobile and data.token, which are saved
                        // before the app's activities are closed and MainActivity opens at
                        // position 0 with empty extras.
                        if (code == 200) {
                            JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                            int user_id = jsonObject1.getInt("id");
                            String mobile = jsonObject1.getString("mobile");
                            String token = jsonObject1.getString("token");

                            Share.Companion.saveAccount(WXEntryActivity.this, mobile);
                            Share.Companion.saveUid(WXEntryActivity.this, user_id);
                            Share.Companion.saveToken(WXEntryActivity.this, token);
                            // Closing every tracked activity before starting MainActivity leaves
                            // it as the only screen after login.
                            AppManager.getInstance().finishAllActivity();
                            Intent intent = new Intent(WXEntryActivity.this, MainActivity.class);
                            intent.putExtra("position", 0);
                            intent.putExtra("record_id", "");
                            intent.putExtra("texture_id", "");
                            intent.putExtra("size", "");
                            intent.putExtra("rsid", "");
                            startActivity(intent);
                            finish();

                        } else if (code == 202) {
                            Intent intent = new Intent(WXEntryActivity.this, BangActivity.class);
                            intent.putExtra("openid", openid);
                            intent.putExtra("type", "1");
                            startActivity(intent);
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };
    private String headimgurl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature must be requested before content is added, so this runs straight after
        // super.onCreate.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        //API接口
        entryActivity = this;
        // The third argument turns on the SDK's signature check for this app id.
        api = WXAPIFactory.createWXAPI(this, WEIXIN_OLD_ID, true);
        //注册
        api.registerApp(WEIXIN_OLD_ID);
        try {
            // handleIntent returns false when the launch intent is not an SDK callback, and then
            // the activity closes. An exception is only printed and leaves the activity open.
            if (!api.handleIntent(getIntent(), this)) {
                Log.d("toby", "onCreate: 参数不合法，未被SDK处理，退出");
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result data is passed through the SDK as well, so onReq or onResp can fire from here
        // too.
        api.handleIntent(data, this);
    }

    /**
     * 处理新的Intent后直接finish();
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest callback. The activity finishes right after
        // dispatching it, while any requests started in onResp still deliver to their handlers.
        setIntent(intent);
        api.handleIntent(intent, this);
        finish();
    }
    /**
     * 微信发送请求到第三方应用时，会回调到该方法
     */
    @Override
    public void onReq(BaseReq baseReq) {
        Log.d("toby", "onReq: " + JSON.toJSONString(baseReq));
    }

    /**
     * 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
     */
    @Override
    public void onResp(BaseResp baseResp) {
        // The SDK response is serialized with fastjson and read back as WXBaseRespEntity to get
        // its authorization code.
        WXBaseRespEntity wxBaseRespEntity = JSON.parseObject(JSON.toJSONString(baseResp), WXBaseRespEntity.class);
        switch (baseResp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // When the stored flag equals 1 the response is only dismissed; any other value
                // starts the token exchange.
                if(Share.Companion.getShareOrLogin(this)==1){
                    finish();
                }else {
                    // Step one exchanges the authorization code with
                    // grant_type=authorization_code; the reply arrives as what 111.
                    String url = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=" + WEIXIN_OLD_ID + "&secret=YOUR_WECHAT_APP_SECRET&code=" + wxBaseRespEntity.getCode() + "&grant_type=authorization_code";
                    HttpUtil.getInstance().get(url, null, 111, new Handler(Looper.getMainLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            String resultStr = msg.obj.toString();
                            // 响应中含有令牌，不写入日志
                            Log.i("result", "获取地址====");
                            switch (msg.what) {
                                case 111:
                                    try {
                                        JSONObject jsonObject = new JSONObject(resultStr);
                                        String access_token = jsonObject.getString("access_token");
                                        // This local openid shadows the field and is used only to
                                        // build the user-info URL.
                                        String openid = jsonObject.getString("openid");
                                        String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + access_token + "&openid=" + openid;
                                        // Step two fetches the user profile with the new token;
                                        // the reply arrives as what 222.
                                        HttpUtil.getInstance().get(url, null, 222, new Handler(Looper.getMainLooper()) {
                                            @Override
                                            public void handleMessage(Message msg) {
                                                super.handleMessage(msg);
                                                String resultStr1 = msg.obj.toString();
                                                Log.i("result", "获取地址====" + resultStr1);
                                                switch (msg.what) {
                                                    case 222:
                                                        try {
                                                            JSONObject jsonObject1 = new JSONObject(resultStr1);
                                                            nickname = jsonObject1.getString("nickname");
                                                            // optString yields "" when openid is absent.
                                                            // getString throws for a missing nickname or
                                                            // headimgurl, which stops the chain at the catch.
                                                            WXEntryActivity.this.openid = jsonObject1.optString("openid");
                                                            headimgurl = jsonObject1.getString("headimgurl");
                                                            JSONObject jsonObject2 = new JSONObject();
                                                            jsonObject2.put("openid", WXEntryActivity.this.openid);
                                                            jsonObject2.put("sftype", 1);
                                                            // Step three posts the openid with sftype 1 to the
                                                            // backend; the reply goes to the shared handler
                                                            // field as what 99.
                                                            HttpUtil.getInstance().postJson(Config.Companion.getIP() + "/login/three_login"
                                                                    , jsonObject2.toString(), 99, "", handler);
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                        break;
                                                }
                                            }
                                        });
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    break;
                            }
                        }
                    });
                }

                // Logged in both branches, including when the activity has already been finished.
                Log.d("toby", "baseResp:--A:" + "发送成功");
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // The flag is read here but its value is not used.
                Share.Companion.getShareOrLogin(this);
                Log.d("toby", "baseResp:--A:" + "发送取消");
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                Log.d("toby", "baseResp:--A:" + "发送被拒绝");
                finish();
                break;
            // Unlike the other listed codes, this one does not finish the activity.
            case BaseResp.ErrCode.ERR_BAN:
                Log.d("toby", "baseResp:--A:" + "签名错误");
                break;
            // Any other error code closes the activity without logging.
            default:
                finish();
                break;
        }
    }
}
