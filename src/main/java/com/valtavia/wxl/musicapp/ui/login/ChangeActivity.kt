/*
 * Runs a password-recovery screen where the user enters a phone number, requests a verification
 * code, then submits that code with a new password. Both requests are posted through HttpUtil with
 * a request code and this activity's handler. handler() dispatches each reply by msg.what, and it
 * also drives the resend countdown on the code button. The mobile, yzm and password fields are
 * filled from the inputs just before each request is built, so they hold whatever was typed at the
 * last click. A successful reset clears the stored uid or token and returns the user to login.
 */
package com.valtavia.wxl.musicapp.ui.login

import android.content.Intent
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Config
import com.valtavia.wxl.musicapp.base.ProActivity
import com.valtavia.wxl.musicapp.base.Share
import com.wt.weiutils.utils.AppManager
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.Time

import org.json.JSONObject

open class ChangeActivity : ProActivity() {
    /**
     * Read from the inputs on each click; sendCode and sendChangePwd build their JSON bodies from
     * these fields, so they must be set before either call.
     */
    var mobile = ""
    var yzm = ""
    var password = ""
    override fun handler(msg: Message) {
        // The cast throws for any message whose obj is not a String, and that includes the 1234
        // countdown messages.
        val result = msg.obj as String
        if (msg.what == Config.FIND_PWD_CODE) {//找回密码
            // The dialog is dismissed before the body is checked, so an empty result just closes
            // it and shows no toast.
            loadingDialog!!.dismiss()
            if (result != "") {
                val jsonObject1 = JSONObject(result)
                if (jsonObject1.optInt("code") == 200) {
                    val msg = jsonObject1.optString("msg")
                    showToastShort(msg)
                    // Only a reply with code 200 clears the saved credentials and leaves for the
                    // login screen; any other code only shows the server's msg.
                    Share.clearUidOrToken(this)
                    startActivity(Intent(context, LoginActivity::class.java)) //跳转到登录页
                    finish()

                    AppManager.getInstance().finishAllActivity()
                } else {
                    val msg = jsonObject1.optString("msg")
                    showToastShort(msg)
                }
            }
        } else if (msg.what == Config.SEND_CODE_CODE) {//发送验证码
            loadingDialog!!.dismiss()
            if (result != "") {
                val jsonObject1 = JSONObject(result)
                if (jsonObject1.optInt("code") == 200) {
                    val msg = jsonObject1.optString("msg")
                    showToastShort(msg)
                    // The button stays unclickable until the 1234 branch below receives a value of
                    // zero or less.
                    findViewById<TextView>(R.id.text_get_code).isClickable = false
                    // Messages from this timer come back to the same handler tagged 1234, which is
                    // matched by the branch below.
                    Time(60, 1234, handler).start()
                } else {
                    val msg = jsonObject1.optString("msg")
                    showToastShort(msg)
                }
            }

        } else if (msg.what == 1234) {
            // arg1 is the remaining count: a value of 5 shows "5 S", while 0 restores the resend
            // label and makes the button clickable again.
            val time = msg.arg1
            if(time>0){
                findViewById<TextView>(R.id.text_get_code).text =time.toString()+" S"
            }else{
                findViewById<TextView>(R.id.text_get_code).text ="重新发送"
                findViewById<TextView>(R.id.text_get_code).isClickable = true
            }

        }
    }

    override fun initData() {
        titleBar!!.setLeftIcon(R.drawable.close)
        setStatusBar(R.color.white)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.white)) //设置背景颜色

    }

    override fun initListener() {
        findViewById<TextView>(R.id.text_get_code).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Only emptiness is checked here; the number is sent exactly as typed.
                mobile = findViewById<EditText>(R.id.text_account).text.toString()
                if (TextUtils.isEmpty(mobile)) {
                    showToastShort("请输入电话号码")
                    return
                } else {
                    sendCode()
                }
            }
        })
        findViewById<Button>(R.id.btn_login).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                mobile = findViewById<EditText>(R.id.text_account).text.toString()
                yzm = findViewById<EditText>(R.id.text_code).text.toString()
                password = findViewById<EditText>(R.id.text_pwd).text.toString()
                // The checks run in the order phone, code, password, and the first empty one stops
                // the click with a toast, so no request is sent.
                if (TextUtils.isEmpty(mobile)) {
                    showToastShort("请输入手机号")
                    return
                }else if (TextUtils.isEmpty(yzm)) {
                    showToastShort("请输入验证码")
                    return
                } else if (TextUtils.isEmpty(password)) {
                    showToastShort("请输入密码")
                    return
                } else {
                    sendChangePwd()
                }
            }
        })
    }

    private fun sendChangePwd() {
        val jsonObject = JSONObject()
        jsonObject.put("mobile", mobile)
        jsonObject.put("yzm", yzm)
        jsonObject.put("password", password)
        HttpUtil.getInstance()
            .postJson(Config.FIND_PWD_URL, jsonObject.toString(), Config.FIND_PWD_CODE, "", handler)
        // This dialog is dismissed in handler() when the FIND_PWD_CODE reply arrives.
        loadingDialog!!.show()
    }

    private fun sendCode() {
        val jsonObject = JSONObject()
        jsonObject.put("mobile", mobile)
        jsonObject.put("type", "3")
        HttpUtil.getInstance()
            .postJson(Config.SEND_CODE_URL, jsonObject.toString(), Config.SEND_CODE_CODE, "", handler)
        // This dialog is dismissed in handler() when the SEND_CODE_CODE reply arrives.
        loadingDialog!!.show()
    }

    override fun initView() {}

    override fun setContentView(): Int {
        return R.layout.ui_change_pwd
    }

}
