/*
 * Signs the user in by phone and password, or through QQ or WeChat, and saves the returned session
 * through Share before opening MainActivity. Password login checks the fields and the consent
 * flag, then posts JSON through HttpUtil; handler receives the reply, and msg.what says which
 * request it answers. QQ login goes from onClickLogin to the Tencent SDK, back through
 * onActivityResult and loginListener, then to initOpenidAndToken, which posts the openid under
 * code 99. A 202 reply to that post fetches the QQ profile in updateUserInfo, and mHandler then
 * opens BangActivity with the stored openid.
 */
package com.valtavia.wxl.musicapp.ui.login

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Bitmap
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.text.TextUtils
import android.util.Log
import com.valtavia.wxl.musicapp.MainActivity
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Config
import com.valtavia.wxl.musicapp.base.ProActivity
import com.valtavia.wxl.musicapp.base.Share
import com.valtavia.wxl.musicapp.qq.BaseUiListener
import com.valtavia.wxl.musicapp.qq.Util
import com.tencent.connect.UserInfo
import com.tencent.connect.common.Constants
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.open.log.SLog
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.wt.weiutils.utils.AppManager
import com.wt.weiutils.utils.HttpUtil
import kotlinx.android.synthetic.main.ui_login_pwd.*
import org.json.JSONException
import org.json.JSONObject

class LoginActivity : ProActivity() {

    /**
     * Read from the account field on each login tap; whatever it holds when a login succeeds is
     * saved as the account.
     */
    var mobile = ""
    var password = ""
    /**
     * Starts false, so the consent image must be tapped once before the login button sends
     * anything.
     */
    var check = false//判断是否同意拉我登录协议
    /**
     * Set in initOpenidAndToken and read later by mHandler when it opens BangActivity, so the
     * profile step depends on the auth step having run.
     */
    var openid = ""
    var mTencent: Tencent? = null
    var mInfo: UserInfo? = null
    var nickname = ""
    var headimgurl = ""
    private var api: IWXAPI? = null

    /**
     * Reply strings arrive here with msg.what naming the request: Config.LOGIN_CODE for password
     * login, 99 for the QQ openid login. An empty reply skips parsing, but the dialog is still
     * dismissed.
     */
    override fun handler(msg: Message) {
        var json = msg.obj as String
        if (msg.what == Config.LOGIN_CODE) {
            loadingDialog!!.dismiss()
            if (!json .equals(""))
            {
                var jsonSon = JSONObject(json)
                // Only code 200 counts as success; any other code just shows the server's msg.
                if (jsonSon.optInt("code") == 200) {
                    var msg = jsonSon.optString("msg")
                    showToastShort(msg)
                    var data = jsonSon.optJSONObject("data")
                    // data!! throws if a 200 reply has no data object; the four values are stored
                    // through Share before MainActivity starts.
                    var token = data!!.optString("token")
                    var payPwd = data.optString("pay_pwd")
                    var uid = data.optInt("uid")

                    Share.saveToken(this, token)
                    Share.savePay(this, payPwd)
                    Share.saveAccount(this, mobile)
                    Share.saveUid(this, uid)
                    startActivity(Intent(this, MainActivity::class.java))
                    // Finishing through AppManager and then this activity keeps the login screen
                    // from being left behind MainActivity.
                    AppManager.getInstance().finishAllActivity()
                    finish()
                }else{
                    var msg = jsonSon.optString("msg")
                    showToastShort(msg)
                }
            }
        } else if (msg.what == 99) {
            loadingDialog!!.dismiss()

            if (!json .equals(""))
            {
                var jsonSon = JSONObject(json)
                var code = jsonSon.optInt("code")
                if (code == 200) {
                    var msg = jsonSon.optString("msg")
                    showToastShort(msg)
                    var data = jsonSon.optJSONObject("data")
                    var token = data!!.optString("token")
                    var payPwd = data.optString("pay_pwd")
                    // Unlike the password branch, the uid is read from the "id" key here.
                    var uid = data.optInt("id")
                    Share.saveToken(this, token)
                    Share.savePay(this, payPwd)
                    Share.saveAccount(this, mobile)
                    Share.saveUid(this, uid)
                    startActivity(Intent(this, MainActivity::class.java).putExtra("position", 0))
                    AppManager.getInstance().finishAllActivity()
                    finish()
                } else if (code == 202)
                {
                    updateUserInfo()
                }else{
                    var msg = jsonSon.optString("msg")
                    showToastShort(msg)
                }
            }
        }
    }


    override fun initData() {
        // Prefills the account field with the last saved account and leaves it blank when none is
        // stored.
        if (Share.getAccount(this) != "") {
            text_account.setText(Share.getAccount(this))
        }
    }

    override fun initView() {
    }

    override fun setContentView(): Int = R.layout.ui_login_pwd

    override fun initListener() {
        // Moves to CodeActivity and closes this screen, whereas the register link keeps this
        // screen in the back stack.
        text_login_pwd.setOnClickListener {
            startActivity(Intent(this@LoginActivity, CodeActivity::class.java))
            finish()
        }

        text_register.setOnClickListener {
            startActivity(Intent(this@LoginActivity, RegisterActivity::class.java))

        }

        // Checks run in the order phone, password, consent; the first one that fails shows a toast
        // and returns before any request is sent.
        btn_login.setOnClickListener {
            mobile = text_account.text.toString()
            password = text_pwd.text.toString()
            if (mobile == "") {
                showToastShort("请输入手机号")
                return@setOnClickListener
            }
            if (password == "") {
                showToastShort("请输入密码")
                return@setOnClickListener
            }
            if (!check) {
                showToastShort("请同意服务使用协议和隐私政策")
                return@setOnClickListener
            }
            sendLogin()

        }

        // Each tap flips check and swaps the image, so the picture always matches the flag.
        image_login_check.setOnClickListener {
            if (check) {
                check = !check
                image_login_check.setImageResource(R.drawable.login_not)
            } else {
                check = !check
                image_login_check.setImageResource(R.drawable.login_yex)
            }
        }

        // Both agreement links open WebViewActivity and differ only in the type extra, "1" or "2".
        text_register_xie.setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("type", "1")
            startActivity(intent)
        }

        text_register_xie1.setOnClickListener {
            val intent = Intent(this, WebViewActivity::class.java)
            intent.putExtra("type", "2")
            startActivity(intent)
        }


        // The WeChat API is created and registered while listeners are set up, before linear_wei
        // can call sendReq on it.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
        api!!.registerApp("YOUR_WECHAT_APP_ID")
        linear_wei.setOnClickListener {
            // Saves 0 as the share-or-login flag, then sends a SendAuth request with the
            // snsapi_userinfo scope.
            Share.saveIsShareOrLogin(this, 0)
            val req = SendAuth.Req()
            req.scope = "snsapi_userinfo"
            req.state = "wechat_sdk_demo_test"
            api!!.sendReq(req)
        }


        linear_qq.setOnClickListener {
            // A new Tencent instance is made on every tap; if QQ is not installed, nothing further
            // happens and no message is shown.
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", applicationContext);
            if (mTencent!!.isQQInstalled(this)) {
                onClickLogin()
            }
        }

    }


    /**
     * The body holds only mobile and password; the reply returns to handler under
     * Config.LOGIN_CODE, where the dialog shown here is dismissed.
     */
    private fun sendLogin() {
        var json = JSONObject()
        json.put("mobile", mobile)
        json.put("password", password)
        HttpUtil.getInstance().postJson(
            Config.LOGIN_URL,
            json.toString(),
            Config.LOGIN_CODE,
            "",
            handler
        )
        loadingDialog!!.show()
    }


    /**
     * Gets the QQ authorization result that onActivityResult hands to the SDK; values!! throws if
     * that result is null.
     */
    var loginListener: IUiListener = object : BaseUiListener() {
        override fun doComplete(values: JSONObject?) {
            Log.d("QQLogin", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime())
            initOpenidAndToken(values!!)
        }
    }

    /**
     * Bound to the thread that builds the activity, so the profile callback can start an activity
     * from here. Only what 0 is acted on: it reads the nickname and the figureurl_qq_2 avatar url,
     * then opens BangActivity with openid and type "2".
     */
    var mHandler: Handler = @SuppressLint("HandlerLeak")
    object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 0) {
                val response = msg.obj as JSONObject
                log("response------------$response")

                nickname = response.getString("nickname")
                headimgurl = response.getString("figureurl_qq_2")

                val intent = Intent(this@LoginActivity, BangActivity::class.java)
                intent.putExtra("openid", openid)
                intent.putExtra("type", "2")
                startActivity(intent)
                finish()

            }
        }
    }


    /**
     * Does nothing unless a valid Tencent session exists, which initOpenidAndToken sets up. On
     * success it posts the profile JSON to mHandler as what 0, and a background thread downloads
     * the avatar and posts it as what 1.
     */
    private fun updateUserInfo() {
        if (mTencent != null && mTencent!!.isSessionValid) {
            val listener: IUiListener = object : IUiListener {
                override fun onError(e: UiError) {

                }

                override fun onComplete(response: Any) {
                    val msg = Message()
                    msg.obj = response
                    msg.what = 0
                    mHandler.sendMessage(msg)
                    object : Thread() {
                        override fun run() {
                            val json = response as JSONObject
                            // The download is tried only when the key figureurl is present, yet
                            // the url read is figureurl_qq_2; a JSONException leaves bitmap null,
                            // and it is still posted.
                            if (json.has("figureurl")) {
                                var bitmap: Bitmap? = null
                                try {
                                    val url = json.getString("figureurl_qq_2")
                                    bitmap = Util.getbitmap(url)
                                } catch (e: JSONException) {
                                    SLog.e("QQLogin", "Util.getBitmap() jsonException : " + e.message)
                                }
                                val msg = Message()
                                msg.obj = bitmap
                                msg.what = 1
                                mHandler.sendMessage(msg)
                            }
                        }
                    }.start()
                }

                override fun onCancel() {

                }
            }
            // UserInfo is built from the session token that initOpenidAndToken placed on mTencent.
            mInfo = UserInfo(this, mTencent!!.qqToken)
            mInfo!!.getUserInfo(listener)
        }
    }


    /**
     * getString throws on any missing key, and the catch around the whole body then skips the
     * server post.
     */
    fun initOpenidAndToken(jsonObject: JSONObject) {
        try {
            val token = jsonObject.getString(Constants.PARAM_ACCESS_TOKEN)
            val expires = jsonObject.getString(Constants.PARAM_EXPIRES_IN)
            openid = jsonObject.getString(Constants.PARAM_OPEN_ID)
            // The token and openid are put on the session only when all three values are
            // non-empty; updateUserInfo later needs that session to be valid.
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(
                    openid
                )
            ) {
                mTencent!!.setAccessToken(token, expires)
                mTencent!!.setOpenId(openid)
            }

            // The openid is posted with sftype 2, and the reply comes back to handler as what 99.
            var json = JSONObject()
            json.put("openid", openid)
            json.put("sftype", 2)
            HttpUtil.getInstance().postJson(
                Config.IP + "/login/three_login",
                json.toString(),
                99,
                "",
                handler
            )

        } catch (e: Exception) {

        }
    }

    private fun onClickLogin() {
        // Login starts only when there is no valid session; with one, the tap leads nowhere
        // further.
        if (!mTencent!!.isSessionValid) {
            mTencent!!.login(
                this,
                "all",
                loginListener
            )
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only QQ login and appbar request codes go to the Tencent SDK, which delivers the result
        // to loginListener; super runs for every code.
        if (requestCode == Constants.REQUEST_LOGIN || requestCode == Constants.REQUEST_APPBAR) {
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }
}
