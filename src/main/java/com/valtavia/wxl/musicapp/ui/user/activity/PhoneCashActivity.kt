/*
 * Runs a withdrawal that must be confirmed by a verification code sent to a phone number. Tapping
 * text_get_code posts the number to SEND_CODE_URL; on success it starts a 60-step countdown that
 * keeps the button disabled. Tapping btn_login posts the code, number and the amount passed in by
 * the caller to WITHDRAW_URL. Both requests and the countdown report back through the shared
 * handler, branching on msg.what; a successful withdrawal opens SuccessActivity and closes this
 * screen and CashActivity.
 */
package com.valtavia.wxl.musicapp.ui.user.activity

import android.content.Intent
import android.os.Message

import androidx.core.content.ContextCompat

import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Config
import com.valtavia.wxl.musicapp.base.ProActivity
import com.valtavia.wxl.musicapp.base.Share
import com.wt.weiutils.utils.AppManager
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.Time
import kotlinx.android.synthetic.main.ui_cash_phone.*

import org.json.JSONObject

class PhoneCashActivity : ProActivity() {
    var mobile = ""
    var yzm = ""
    var money = ""
    override fun initView() {

    }

    override fun initData() {
        titleBar!!.setTitle("提现")
        setStatusBar(R.color.green)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this,R.color.green))
        // If the extra is absent, calling toString on the null result stores the text "null"
        // rather than an empty string.
        money = intent.getStringExtra("money").toString()
    }

    override fun initListener() {
        // Only an empty number is rejected here; no other check is made before the request is
        // sent.
        text_get_code.setOnClickListener {
            mobile = text_code.text.toString()
            when {
                mobile == "" -> {
                    showToastShort("请输入电话号码")
                }
                else -> {
                    sendCode()
                }
            }
        }

        btn_login.setOnClickListener {
            // Both fields are re-read on each tap, so edits made after the code was sent are the
            // ones submitted.
            mobile = text_code.text.toString()
            yzm = text_account.text.toString()
            when {
                mobile == "" -> {
                    showToastShort("请输入电话号码")
                }
                yzm == "" -> {
                    showToastShort("请输入验证码")
                }
                else -> {
                    withdraw()
                }
            }

        }
    }

    override fun handler(msg: Message) {
        // Every result sent to this handler, whether from the HTTP calls or the countdown, is read
        // here as a String before msg.what is checked.
        var json = msg.obj as String
        when (msg.what) {
            Config.SEND_CODE_CODE -> {
                loadingDialog!!.dismiss()
                // An empty response still dismisses the dialog but shows no message and leaves the
                // button state unchanged.
                if (json != "") {
                    var jsonObject = JSONObject(json)
                    var code = jsonObject.optInt("code")
                    if (code == 200) {
                        var msg2 = jsonObject.optString("msg")
                        showToastShort(msg2)
                        // The button stays disabled until the 1234 branch below sees the count
                        // reach zero.
                        text_get_code.isClickable = false
                        // Given 60, the code 1234 and this handler; the 1234 branch treats arg1 as
                        // the seconds left.
                        Time(60, 1234, handler).start()
                    } else {
                        var msg2 = jsonObject.optString("msg")
                        showToastShort(msg2)
                    }
                }
            }
            Config.WITHDRAW_CODE -> {
                loadingDialog!!.dismiss()
                if (json != "") {
                    var jsonObject = JSONObject(json)
                    var code = jsonObject.optInt("code")
                    if (code == 200) {
                        var data = jsonObject.optJSONObject("data")
                        var intent = Intent(this, SuccessActivity::class.java)
                        intent.putExtra("money",money)
                        // Fails if the response has no data object or is missing the mobile or
                        // income keys.
                        intent.putExtra("name", data!!.getString("mobile"))
                        intent.putExtra("cash", data.getString("income"))
                        startActivity(intent)
                        finish()
                        // Closing CashActivity as well means going back from SuccessActivity does
                        // not return to the withdrawal flow.
                        AppManager.getInstance().finishActivity(CashActivity::class.java)
                    } else {
                        var msg2 = jsonObject.optString("msg")
                        showToastShort(msg2)
                    }
                }
            }
            1234 -> {
                var s = msg.arg1
                // Example: arg1 = 42 shows "42 S"; at 0 the label resets and the button becomes
                // clickable again.
                if (s>0) {
                    text_get_code.setText("$s S")
                } else {
                    text_get_code.setText("重新发送")
                    text_get_code.isClickable = true
                }
            }
        }
    }

    private fun sendCode() {
        var josnobject = JSONObject()
        josnobject.put("mobile", mobile)
        josnobject.put("type", "5")
        josnobject.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(
            Config.SEND_CODE_URL,
            josnobject.toString(),
            Config.SEND_CODE_CODE,
            "",
            handler
        )
        // Shown after the request is queued; it is dismissed in the SEND_CODE_CODE branch of
        // handler.
        loadingDialog!!.show()
    }

    private fun withdraw() {
        var josnobject = JSONObject()
        josnobject.put("yzm", yzm)
        josnobject.put("money", money)
        josnobject.put("mobile", mobile)
        josnobject.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(
            Config.WITHDRAW_URL,
            josnobject.toString(),
            Config.WITHDRAW_CODE,
            "",
            handler
        )
        // Dismissed in the WITHDRAW_CODE branch of handler, whichever way the response turns out.
        loadingDialog!!.show()
    }

    override fun setContentView(): Int {
        return R.layout.ui_cash_phone
    }

}
