/*
 * Binds a phone number to the account described by the "openid" and "type" extras, then signs the
 * user in. Tapping the get-code text posts the number for an SMS code. A 200 reply locks that text
 * and starts a countdown, whose ticks arrive in handler as message 1234. The login button posts
 * number, code, openid and type. A 200 reply under BANG_MOBILE_CODE saves token, pay_pwd, the
 * typed number and uid through Share, then opens MainActivity. The loading dialog shows after each
 * request and closes when its reply reaches handler.
 */
package com.valtavia.wxl.musicapp.ui.login

import android.content.Intent
import android.os.Message
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.valtavia.wxl.musicapp.MainActivity
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Config
import com.valtavia.wxl.musicapp.base.ProActivity
import com.valtavia.wxl.musicapp.base.Share
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.Time
import org.json.JSONObject

class BangActivity : ProActivity() {
    /**
     * Read from the intent in initData and sent unchanged in every bind request.
     */
    var openid = ""
    var type = ""
    /**
     * Refreshed from the account field on each click of either control, so the number saved after
     * binding is the one in the field at submit time.
     */
    var mobile = ""
    var yzm = ""
    override fun handler(msg: Message) {
        val res = msg.obj as String
        if (msg.what == Config.BANG_MOBILE_CODE) {
            loadingDialog!!.dismiss()
            // An empty reply is ignored apart from closing the dialog, so the user gets no
            // message.
            if (res != "") {
                val jsonObject = JSONObject(res)
                if (jsonObject.optInt("code") == 200) {
                    //成功
                    val msg = jsonObject.optString("msg")
                    showToastShort(msg)
                    // optJSONObject gives null when "data" is missing or not an object, and the !!
                    // then throws, so a 200 reply has to carry a data object.
                    val `object` = jsonObject.optJSONObject("data")!!
                    val token = `object`.optString("token")
                    val pay_pwd = `object`.optString("pay_pwd")
                    // optInt yields 0 when uid is absent, and that 0 is what gets saved.
                    val uid = `object`.optInt("uid")
                    Share.saveToken(this@BangActivity, token)
                    Share.savePay(this@BangActivity, pay_pwd)
                    Share.saveAccount(this@BangActivity, mobile)
                    Share.saveUid(this@BangActivity, uid)
                    startActivity(Intent(this@BangActivity, MainActivity::class.java))
                    // Finishing removes this screen, so Back from MainActivity does not return to
                    // the binding form.
                    finish()
                } else {
                    //失败
                    val msg = jsonObject.optString("msg")
                    showToastShort(msg)
                }
            }
        } else if (msg.what == Config.SEND_CODE_CODE) {
            loadingDialog!!.dismiss()
            if (res != "") {
                val jsonObject = JSONObject(res)
                if (jsonObject.optInt("code") == 200) {
                    val msg = jsonObject.optString("msg")
                    showToastShort(msg)
                    // Locked until the countdown's last tick makes it clickable again, which
                    // blocks repeat code requests.
                    findViewById<TextView>(R.id.text_get_code).isClickable = false
                    Time(60, 1234, handler).start() //开始倒计时
                } else {
                    val msg = jsonObject.optString("msg")
                    showToastShort(msg)
                }
            }
        } else if (msg.what == 1234) {
            val time = msg.arg1
            if (time > 0) {
                // arg1 is shown as remaining seconds, e.g. arg1 = 42 renders "42 S".
                findViewById<TextView>(R.id.text_get_code).text = "$time S"
            } else {
                //完成
                findViewById<TextView>(R.id.text_get_code).text = "重新发送"
                findViewById<TextView>(R.id.text_get_code).isClickable = true
            }
        }

    }

    override fun initData() {
        titleBar!!.setLeftIcon(R.drawable.close)
        setStatusBar(R.color.white)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this@BangActivity,R.color.white))
        // A missing extra becomes the text "null" rather than empty, and sendBang treats it like
        // any type other than "1" or "2".
        type = intent.getStringExtra("type") + ""
        openid = intent.getStringExtra("openid") + ""
    }

    override fun initView() {
    }

    override fun initListener() {
        findViewById<TextView>(R.id.text_get_code).setOnClickListener {
            mobile = findViewById<EditText>(R.id.text_account).text.toString()
            // Only an empty field is rejected, and any other text is sent as the number.
            if (mobile == "") {
                showToastShort("请输入电话号码")
                return@setOnClickListener
            }
            sendCode()
        }
        findViewById<Button>(R.id.btn_login).setOnClickListener {
            mobile = findViewById<EditText>(R.id.text_account).text.toString()
            yzm = findViewById<EditText>(R.id.text_code).text.toString()
            if (mobile == "") {
                showToastShort("请输入手机号")
                return@setOnClickListener
            }
            if (yzm == "") {
                showToastShort("请输入验证码")
                return@setOnClickListener
            }
            sendBang()
        }
    }

    private fun sendBang() {
        val `object` = JSONObject()
        `object`.put("mobile", mobile)
        `object`.put("yzm", yzm)
        `object`.put("openid", openid)
        `object`.put("type", type)
        // Types other than "1" and "2" also send the saved token, to a different endpoint. Both
        // replies come back as BANG_MOBILE_CODE, so handler treats them alike.
        if (type != "1" && type != "2") {
            `object`.put("token", Share.getToken(this))
            HttpUtil.getInstance()
                    .postJson(Config.TOKEN_BANG_MOBILE_URL, `object`.toString(), Config.BANG_MOBILE_CODE, "", handler)
        } else {
            HttpUtil.getInstance()
                    .postJson(Config.BANG_MOBILE_URL, `object`.toString(), Config.BANG_MOBILE_CODE, "", handler)
        }
        // Shown after the request is queued and dismissed in the BANG_MOBILE_CODE branch of
        // handler.
        loadingDialog!!.show()
    }

    private fun sendCode() {
        val `object` = JSONObject()
        `object`.put("mobile", mobile)
        // The code request always uses type "4", whatever type the intent passed.
        `object`.put("type", "4")
        HttpUtil.getInstance().postJson(Config.SEND_CODE_URL, `object`.toString(), Config.SEND_CODE_CODE, "", handler)
        loadingDialog!!.show()
    }

    override fun setContentView(): Int {
        // This layout must contain text_account, text_code, text_get_code and btn_login, which
        // every listener and handler branch looks up.
        return R.layout.ui_change_phone
    }
}
