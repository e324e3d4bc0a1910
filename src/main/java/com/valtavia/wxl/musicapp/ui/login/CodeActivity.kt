/*
 * Runs phone-number login by SMS code, plus QQ sign-in and a WeChat auth request, on the ui_login
 * layout. Click listeners read the inputs and post JSON through HttpUtil, each tagged with a
 * message code. Replies return to handler as Message objects and are routed on msg.what:
 * LOGIN_CODE and 99 store the session in Share and open MainActivity, and SEND_CODE_CODE starts a
 * 60-second countdown reported through what 1234. QQ login runs from loginListener through
 * initOpenidAndToken to a three_login request. A 202 reply to that request fetches the QQ profile
 * in updateUserInfo, and mHandler then opens BangActivity. On first run, dialog_Explain shows the
 * agreement text until the user agrees or leaves.
 */
package com.valtavia.wxl.musicapp.ui.login

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.os.SystemClock
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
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
import com.wt.weiutils.utils.Time
import org.json.JSONException
import org.json.JSONObject

class CodeActivity : ProActivity() {

    /**
     * Set from the account field on each click and read again when the reply arrives, so the
     * account saved in Share is the number typed at the time of the request.
     */
    var mobile = ""
    var yzm = ""
    /**
     * State of the agreement checkbox. It starts false, so login is blocked until
     * image_login_check has been tapped once.
     */
    var check = false
    private var dialog_tips: Dialog? = null
    private var api: IWXAPI? = null

    override fun setContentView(): Int {
        return R.layout.ui_login
    }

    override fun initView() {

    }

    /**
     * Receives HTTP replies and countdown ticks by their what code. Network branches dismiss
     * loadingDialog first, so the spinner closes even when the reply is empty or an error.
     */
    override fun handler(msg: Message) {
        // Casts obj to String for every message before branching, so each message routed here is
        // expected to carry a String.
        var responseStr = msg.obj as String
        when (msg.what) {
            Config.LOGIN_CODE -> {
                loadingDialog!!.dismiss()
                if (responseStr != "") {
                    // A non-empty body that is not valid JSON throws here. An empty body is
                    // skipped without any toast.
                    val datas = JSONObject(responseStr)
                    val code = datas.optInt("code")
                    if (code == 200) {
                        // The !! means a 200 reply without a "data" object throws instead of
                        // logging in.
                        val data = datas.optJSONObject("data")!!
                        val token = data.optString("token")
                        val pay_pwd = data.optString("pay_pwd")
                        val uid = data.optInt("uid")

                        Share.saveToken(this, token)
                        Share.savePay(this, pay_pwd)
                        Share.saveAccount(this, mobile)
                        Share.saveUid(this, uid)
                        startActivity(Intent(this, MainActivity::class.java))
                        // Closes every activity tracked by AppManager after MainActivity has been
                        // started, so Back from MainActivity does not return to login.
                        AppManager.getInstance().finishAllActivity()
                        finish()
                    } else {
                        val msg = datas.optString("msg")
                        showToastShort(msg)
                    }
                }
            }
            Config.SEND_CODE_CODE -> {
                loadingDialog!!.dismiss()
                if (responseStr != "") {
                    val datas = JSONObject(responseStr)
                    val code = datas.optInt("code")
                    if (code == 200) {
                        val msg = datas.optString("msg")
                        showToastShort(msg)
                        // Disables the send button until the countdown reaches zero, which blocks
                        // repeat requests during the 60 seconds.
                        findViewById<TextView>(R.id.text_get_code).isClickable = false
                        Time(60, 1234, handler).start()
                    } else {
                        val msg = datas.optString("msg")
                        showToastShort(msg)
                    }
                }
            }
            // Countdown tick: arg1 is the seconds left. For example, arg1 = 5 shows "5 S", and
            // arg1 = 0 restores the resend text and makes the button clickable again.
            1234 -> {
                val time = msg.arg1
                if (time > 0) {
                    findViewById<TextView>(R.id.text_get_code).text = time.toString() + " S"
                } else {
                    findViewById<TextView>(R.id.text_get_code).text = "重新发送"
                    findViewById<TextView>(R.id.text_get_code).isClickable = true
                }
            }
            // Reply to the QQ three_login request sent from initOpenidAndToken.
            99 -> {
                loadingDialog!!.dismiss()
                if (responseStr != "") {
                    val datas = JSONObject(responseStr)
                    val code = datas.optInt("code")
                    if (code == 200) {
                        val msg = datas.optString("msg")
                        showToastShort(msg)

                        val data = datas.optJSONObject("data")!!
                        val token = data.optString("token")
                        val pay_pwd = data.optString("pay_pwd")
                        // This reply carries the uid under "id", while the SMS login reply reads
                        // it from "uid".
                        val uid = data.optInt("id")

                        Share.saveToken(this, token)
                        Share.savePay(this, pay_pwd)
                        Share.saveAccount(this, mobile)
                        Share.saveUid(this, uid)

                        startActivity(Intent(this, MainActivity::class.java).putExtra("position", 0))
                        AppManager.getInstance().finishAllActivity()
                        finish()
                    } else if (code == 202) {
                        updateUserInfo()
                    } else {
                        val msg = datas.optString("msg")
                        showToastShort(msg)
                    }
                }
            }
        }
    }

    /**
     * getQi runs first on every launch. finish() does not return, so the account prefill and the
     * agreement check below still run after a saved token has started MainActivity.
     */
    override fun initData() {
        getQi()
        if (Share.getToken(this)!="") {
            var intent = Intent(this, MainActivity::class.java)
            startActivity(intent)
            finish()
        }
        if (Share.getAccount(this)!="") {
            findViewById<EditText>(R.id.text_account).setText(Share.getAccount(this))
        }
        // An empty saved value means the user has not yet agreed in dialog_Explain, which stores
        // "111" on agreement.
        if (Share.getLat(this) == "") {
            dialog_Explain()
        }
    }



    override fun initListener() {
        findViewById<TextView>(R.id.text_login_pwd).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@CodeActivity, LoginActivity::class.java))
                finish()
            }
        })
        // Requests an SMS code for the typed number. Only an empty field is rejected here, with no
        // format check.
        findViewById<TextView>(R.id.text_get_code).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mobile = findViewById<EditText>(R.id.text_account).text.toString()
                if (mobile == "") {
                    showToastShort("请输入电话号码")
                    return
                }
                sendCode()
            }
        })

        // Checks run in order: number, code, then agreement, and only the first failure is
        // toasted.
        findViewById<Button>(R.id.btn_login).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mobile = findViewById<EditText>(R.id.text_account).text.toString()
                yzm = findViewById<EditText>(R.id.text_code).text.toString()
                if (mobile == "") {
                    showToastShort("请输入手机号")
                    return
                }
                if (yzm == "") {
                    showToastShort("请输入验证码")
                    return
                }
                if (!check) {
                    showToastShort("请同意服务使用协议和隐私政策")
                    return
                }
                sendLogin()
            }

        })


        findViewById<TextView>(R.id.text_register_xie).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var intent = Intent(this@CodeActivity, WebViewActivity::class.java)
                intent.putExtra("type", "1")
                startActivity(intent)
            }

        })
        findViewById<TextView>(R.id.text_register_xie1).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var intent = Intent(this@CodeActivity, WebViewActivity::class.java)
                intent.putExtra("type", "2")
                startActivity(intent)
            }

        })
        // Both branches flip check, and each then sets the image that matches the new state.
        findViewById<ImageView>(R.id.image_login_check).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (check) {
                    check = !check
                    findViewById<ImageView>(R.id.image_login_check).setImageResource(R.drawable.login_not)
                } else {
                    check = !check
                    findViewById<ImageView>(R.id.image_login_check).setImageResource(R.drawable.login_yex)
                }
            }

        })

        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true)
        api!!.registerApp("YOUR_WECHAT_APP_ID")
        findViewById<ImageView>(R.id.linear_wei).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Stores 0 in Share before the WeChat auth request is sent.
                Share.saveIsShareOrLogin(this@CodeActivity, 0)
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                req.state = "wechat_sdk_demo_test"
                api!!.sendReq(req)
            }

        })
        findViewById<ImageView>(R.id.linear_qq).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //创建QQ实例，QQ_APP_ID是应用申请QQ互联后分配的appid
                mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", applicationContext)
                if (mTencent!!.isQQInstalled(this@CodeActivity)) {
                    onClickLogin()
                }
            }

        })

    }

    /**
     * 发送登录信息
     */
    private fun sendLogin() {
        val jsonObject = JSONObject()
        jsonObject.put("mobile", mobile)
        jsonObject.put("yzm", yzm)
        // The reply comes back to handler under Config.LOGIN_CODE. The loading dialog is shown
        // after the post call returns.
        HttpUtil.getInstance().postJson(Config.LOGIN_URL_CODE, jsonObject.toString(), Config.LOGIN_CODE, "", handler)
        loadingDialog!!.show()
    }



    /**
     * 打开应用时请求 openApp 接口
     */
    private fun getQi() {

        val jsonObject = JSONObject()

        // Sends the stored token when there is one, otherwise no_token = 1. model_type is always
        // 1.
        if (Share.getToken(this) != "") {
            jsonObject.put("token", Share.getToken(this))
        } else {
            jsonObject.put("no_token", 1)
        }
        jsonObject.put("model_type", 1)

        HttpUtil.getInstance().postJson(Config.IP + "/index/openApp", jsonObject.toString(), 65, "", handler)
    }




    /**
     * 发送验证信息
     */
    private fun sendCode() {
        val jsonObject = JSONObject()
        jsonObject.put("mobile", mobile)
        jsonObject.put("type", "2")
        HttpUtil.getInstance().postJson(Config.SEND_CODE_URL, jsonObject.toString(), Config.SEND_CODE_CODE, "", handler)
        loadingDialog!!.show()
    }


    //qq
    var mInfo: UserInfo? = null// qq登录使用
    /**
     * Set by the QQ button and used by onClickLogin, initOpenidAndToken and updateUserInfo, so QQ
     * calls need a tap on that button first.
     */
    var mTencent: Tencent? = null// qq登录使用
    /**
     * Runs on the main thread. what 0 carries the QQ profile JSON, and any message with another
     * what is ignored.
     */
    var mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            if (msg.what == 0) {
                val response = msg.obj as JSONObject
                log("response------------$response")
                // getString throws if the profile lacks nickname or figureurl_qq_2, and
                // BangActivity is then not opened.
                nickname = response.getString("nickname")
                headimgurl = response.getString("figureurl_qq_2")
                val intent = Intent(this@CodeActivity, BangActivity::class.java)
                // openid was set by initOpenidAndToken during the QQ login that led to this
                // profile request.
                intent.putExtra("openid", openid)
                intent.putExtra("type", "2")
                startActivity(intent)
                finish()
            } else if (msg.what == 1) {
            }
        }
    }

    /**
     * 用 QQ取得用户信息
     */
    @SuppressLint("HandlerLeak")
    private fun updateUserInfo() {
        // Does nothing without a QQ instance and a valid session, so a 202 reply then leaves the
        // user on this screen.
        if (mTencent != null && mTencent!!.isSessionValid) {
            val listener = object : IUiListener {
                override fun onError(e: UiError) {

                }

                override fun onComplete(response: Any) {
                    var msg = Message()
                    msg.obj = response
                    msg.what = 0
                    // Posts the profile to mHandler at once, before the avatar download starts, so
                    // BangActivity opens without waiting for the image.
                    mHandler.sendMessage(msg)
                    // Downloads the avatar off the main thread and posts it as what 1. A
                    // JSONException from the URL lookup is logged, and a null bitmap is sent.
                    object : Thread() {
                        override fun run() {
                            val json = response as JSONObject
                            if (json.has("figureurl")) {
                                var bitmap: Bitmap? = null
                                try {
                                    bitmap = Util.getbitmap(json.getString("figureurl_qq_2"))
                                } catch (e: JSONException) {
                                    SLog.e("toby", "Util.getBitmap() jsonException : " + e
                                            .message)
                                }

                                var msg = Message()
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
            // Builds the profile request from the token set on mTencent in initOpenidAndToken.
            mInfo = UserInfo(this, mTencent!!.qqToken)
            mInfo!!.getUserInfo(listener)

        }
    }

    /**
     * Gets QQ login results forwarded from onActivityResult. values is forced non-null, so a null
     * result throws here.
     */
    var loginListener: IUiListener = object : BaseUiListener() {
        override fun doComplete(values: JSONObject?) {
            Log.d("toby", "AuthorSwitch_SDK:" + SystemClock.elapsedRealtime())
            initOpenidAndToken(values!!)
        }
    }

    var openid = ""
    var nickname = ""
    var headimgurl = ""
    /**
     * Copies token, expiry and openid into mTencent only when all three are non-empty, then posts
     * openid with sftype 2 to three_login, whose reply arrives as what 99.
     */
    fun initOpenidAndToken(jsonObject: JSONObject) {
        try {
            var token = jsonObject.getString(Constants.PARAM_ACCESS_TOKEN)
            var expires = jsonObject.getString(Constants.PARAM_EXPIRES_IN)
            openid = jsonObject.getString(Constants.PARAM_OPEN_ID)
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
                    && !TextUtils.isEmpty(openid)) {
                mTencent!!.setAccessToken(token, expires)
                mTencent!!.setOpenId(openid)
            }

            // This local shadows the parameter, so the request body holds only openid and sftype.
            val jsonObject = JSONObject()
            jsonObject.put("openid", openid)
            jsonObject.put("sftype", 2)
            HttpUtil.getInstance().postJson(Config.IP + "/login/three_login", jsonObject.toString(), 99, "", handler)


        } catch (e: Exception) {
        }

    }

    private fun onClickLogin() {

        // Starts login only when there is no valid session, so a tap with a session already active
        // does nothing.
        if (!mTencent!!.isSessionValid()) {
            mTencent!!.login(this, "all", loginListener)
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only QQ login and appbar results go to Tencent; all codes still reach super.
        if (requestCode == Constants.REQUEST_LOGIN || requestCode == Constants.REQUEST_APPBAR) {
            Tencent.onActivityResultData(requestCode, resultCode, data, loginListener)
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    private fun dialog_Explain() {
        val layoutInflater = layoutInflater
        val view = layoutInflater.inflate(R.layout.dialog_xieyi, null)
        dialog_tips = AlertDialog.Builder(this).create()
        dialog_tips!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        // The dialog is shown before setContentView and before the window attributes are changed.
        dialog_tips!!.show()
        dialog_tips!!.setContentView(view)
        dialog_tips!!.setCanceledOnTouchOutside(true)
        dialog_tips!!.setCanceledOnTouchOutside(true)

        val manager = windowManager

        val display = manager.defaultDisplay
        val params = dialog_tips!!.window!!.attributes
        // Makes the dialog as wide as the display and offsets it by the display height.
        params.width = display.width
        params.y = display.height
        dialog_tips!!.window!!.attributes = params

        val spannablePolicy = SpannableStringBuilder()
        val spannablePolicyallow = SpannableStringBuilder()
        val spannablePolicyAll = SpannableStringBuilder()
        spannablePolicy.append("请您务必审慎阅读、充分理解“服务协议”和“隐私政策”各条款，包括但不限于：为了向你提供即时通讯、内容分享等服务，我们需要收集您的设备信息、操作日志等个人信息，你可以在“设置”中查看、变更、删除个人信息并管理你的授权。\n你可阅读")
                .append("《用户协议》")
                .append("和")
        spannablePolicyallow.append("《隐私政策》").append("了解详细信息。如你同意请点击“同意”开始接受我们的服务")
        // The link and colour spans use the fixed offsets 113 to 119 of spannablePolicy, so
        // changing the paragraph text above shifts the text they cover.
        spannablePolicy.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(this@CodeActivity, WebViewActivity::class.java)
                intent.putExtra("type", "1")
                startActivity(intent)
            }
        }, 113, 119, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        spannablePolicy.setSpan(ForegroundColorSpan(Color.parseColor("#7dcdbb")), 113, 119, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)//设置颜色

        dialog_tips!!.findViewById<TextView>(R.id.text_info_xieyi).movementMethod = LinkMovementMethod.getInstance()
        dialog_tips!!.findViewById<TextView>(R.id.text_info_xieyi).setText(spannablePolicy)

        // Offsets 0 to 6 cover the six characters of "《隐私政策》" at the start of
        // spannablePolicyallow.
        spannablePolicyallow.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(this@CodeActivity, WebViewActivity::class.java)
                intent.putExtra("type", "2")
                startActivity(intent)
            }
        }, 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        dialog_tips!!.findViewById<TextView>(R.id.text_info_xieyi).setText(spannablePolicyallow)
        spannablePolicyallow.setSpan(ForegroundColorSpan(Color.parseColor("#7dcdbb")), 0, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)//设置颜色
        // The two builders are appended with their spans into one text, which replaces the two
        // earlier setText calls as the text the dialog shows.
        spannablePolicyAll.append(spannablePolicy).append(spannablePolicyallow)
        dialog_tips!!.findViewById<TextView>(R.id.text_info_xieyi).setText(spannablePolicyAll)

        dialog_tips!!.findViewById<TextView>(R.id.text_order_sure).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Saving a non-empty value keeps initData from showing this dialog on later
                // launches.
                Share.saveLat(this@CodeActivity, "111")
                dialog_tips!!.dismiss()
            }
        })
        dialog_tips!!.findViewById<TextView>(R.id.text_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Declining closes the login screen as well as the dialog.
                finish()
                dialog_tips!!.dismiss()
            }
        })
    }

}
