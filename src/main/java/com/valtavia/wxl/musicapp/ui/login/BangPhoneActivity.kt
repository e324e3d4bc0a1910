/*
 * Changes the signed-in user's phone number in two stages tracked by step. In stage 1 the current
 * number is checked with a type "8" code, and a 200 reply moves step to 2 and resets the form for
 * the new number. In stage 2 the new number is checked with a type "9" code. A 200 reply then
 * clears the saved uid and token and sends the user to LoginActivity. Both submits post number,
 * code, step and the saved token to CHANGE_MOBILE_URL, and both replies return as
 * BANG_MOBILE_CODE. Code requests and the 1234 countdown messages drive the get-code text.
 */
package com.valtavia.wxl.musicapp.ui.login

import android.content.Intent
import android.os.Message
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Config
import com.valtavia.wxl.musicapp.base.ProActivity
import com.valtavia.wxl.musicapp.base.Share
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.Time
import org.json.JSONObject

class BangPhoneActivity : ProActivity() {
    /**
     * Only ever 1 or 2. It moves to 2 after a successful first check and is never reset here, so a
     * failed stage-2 submit stays in stage 2.
     */
    var step = 1
    var mobile = ""
    var yzm = ""

    override fun handler(msg: Message) {
        val res = msg.obj as String
        if (msg.what == Config.BANG_MOBILE_CODE) {
            loadingDialog!!.dismiss()
            if (res != "") {
                val jsonObject = JSONObject(res)
                if (jsonObject.optInt("code") == 200) {
                    //成功
                    if (step == 1) {
                        //验证成功，写入手机
                        step = 2
                        // Both fields are emptied so the old number and code are not resent as
                        // stage-2 input.
                        findViewById<EditText>(R.id.text_account).setText("")
                        findViewById<EditText>(R.id.text_account).hint = "请输入新手机号"
                        findViewById<EditText>(R.id.text_code).setText("")
                        findViewById<EditText>(R.id.text_code).hint = "请输入验证码"
                        findViewById<Button>(R.id.btn_login).text = "确定"
                        findViewById<TextView>(R.id.text_get_code).text = "发送验证码"
                        // Made clickable at once so a code for the new number can be requested
                        // without waiting for the stage-1 countdown.
                        findViewById<TextView>(R.id.text_get_code).isClickable = true
                    } else {
                        //成功
                        val msg = jsonObject.optString("msg")
                        showToastShort(msg)
                        // The session is cleared before LoginActivity opens, so the user must sign
                        // in again.
                        Share.clearUidOrToken(this@BangPhoneActivity)
                        startActivity(Intent(this@BangPhoneActivity, LoginActivity::class.java))
                        finish()
                    }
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
                    // Locked until a tick with arg1 at zero or below turns clicks back on.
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
                // For example arg1 = 15 shows "15 S".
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
        titleBar!!.setTitle("修改手机号")
        setStatusBar(R.color.white)
        titleBar!!.setTitleColor(resources.getColor(R.color.black3))
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
    }

    override fun initView() {
    }

    override fun initListener() {
        findViewById<TextView>(R.id.text_get_code).setOnClickListener {
            mobile = findViewById<EditText>(R.id.text_account).text.toString()
            // Only emptiness is checked, and the same rule applies in both stages.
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
            sendChangeMobile()
        }
    }

    private fun sendChangeMobile() {
        val `object` = JSONObject()
        `object`.put("mobile", mobile)
        `object`.put("yzm", yzm)
        `object`.put("step", step)
        // The token is sent in both stages and is taken from Share at call time.
        `object`.put("token", Share.getToken(this))
        HttpUtil.getInstance()
            .postJson(Config.CHANGE_MOBILE_URL, `object`.toString(), Config.BANG_MOBILE_CODE, "", handler)
        loadingDialog!!.show()
    }

    private fun sendCode() {
        val `object` = JSONObject()
        `object`.put("mobile", mobile)
        // The type follows the stage: "8" while checking the current number, "9" for the new one.
        // Since step is only 1 or 2, one of them is always set.
        if (step == 1) {
            `object`.put("type", "8")
        }
        if (step == 2) {
            `object`.put("type", "9")
        }
        HttpUtil.getInstance().postJson(Config.SEND_CODE_URL, `object`.toString(), Config.SEND_CODE_CODE, "", handler)
        loadingDialog!!.show()
    }

    override fun setContentView(): Int {
        // The stage-1 labels come from this layout, and the handler rewrites them in code for
        // stage 2.
        return R.layout.ui_phone
    }
}
