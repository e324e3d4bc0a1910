/*
 * Collects a phone number, verification code and password for registration, and refuses to submit
 * until the agreement checkbox is ticked. sendCode and sendRegister build a JSON body, post it
 * through HttpUtil with a request code and this activity's handler, then show the loading dialog.
 * handler later dismisses that dialog, branches on the same request code and parses the reply. A
 * successful code request disables the get-code label and starts a Time countdown whose ticks
 * arrive as message 1234, until the label is re-enabled. A successful registration closes the
 * activity.
 */
package com.valtavia.wxl.musicapp.ui.login

import android.content.Intent
import android.os.Message
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Config
import com.valtavia.wxl.musicapp.base.ProActivity
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.Time

import org.json.JSONException
import org.json.JSONObject

open class RegisterActivity : ProActivity() {

    /**
     * These fields are read again from the EditTexts on each tap, so they hold the values of the
     * last request sent, not live input.
     */
    var mobile = ""
    var yzm = ""
    var password = ""
    /**
     * Holds the agreement checkbox state. It starts false, image_login_check flips it, and
     * registration is refused while it is false.
     */
    var check=false

    /**
     * JSONObject(result) throws JSONException when a non-empty reply is not valid JSON, and this
     * method declares it rather than catching it.
     */
    @Throws(JSONException::class)
    override fun handler(msg: Message) {
        val result = msg.obj as String

        when (msg.what) {

            Config.REGISTER_CODE -> {
                loadingDialog!!.dismiss()
                // An empty reply leaves the screen unchanged after the dialog is dismissed, and no
                // toast appears.
                if (result != "") {
                    val jsonObject = JSONObject(result)
                    // Any code other than 200 keeps the activity open and only shows the server's
                    // msg.
                    if (jsonObject.optInt("code") == 200) {
                        val msg1 = jsonObject.optString("msg")
                        showToastShort(msg1)
                        finish()
                    } else {
                        val msg1 = jsonObject.optString("msg")
                        showToastShort(msg1)
                    }
                }
            }

            Config.SEND_CODE_CODE -> {
                loadingDialog!!.dismiss()

                if (result != "")
                {
                    val jsonObject = JSONObject(result)
                    if (jsonObject.optInt("code") == 200)
                    {
                        val msg1=jsonObject.optString("msg")
                        showToastShort(msg1)
                        // The label is disabled before the countdown starts, so no second code can
                        // be requested until the 1234 branch re-enables it.
                        findViewById<TextView>(R.id.text_get_code).isClickable=false
                        Time(60,1234,handler).start()
                    }else
                    {
                        val msg1 = jsonObject.optString("msg")
                        showToastShort(msg1)
                    }
                }
            }

            // The countdown ticks read arg1 as the seconds remaining. For example, 42 shows "42
            // S", while zero or below restores the resend text and makes the label clickable
            // again.
            1234 ->{
                val time = msg.arg1
                if (time > 0) {
                    findViewById<TextView>(R.id.text_get_code).text="$time S"
                } else {
                    findViewById<TextView>(R.id.text_get_code).text = "重新发送"
                    findViewById<TextView>(R.id.text_get_code).isClickable=true
                }
            }
        }

    }

    override fun initData() {
        titleBar!!.setLeftIcon(R.drawable.back)
        setStatusBar(R.color.white)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
    }

    override fun initListener() {

        findViewById<TextView>(R.id.text_login_pwd).setOnClickListener {
            finish()
        }

        // Only the phone number is checked for emptiness before a code is requested.
        findViewById<TextView>(R.id.text_get_code).setOnClickListener {
            mobile=findViewById<EditText>(R.id.text_account).text.toString()
            if (mobile=="")
            {
                showToastShort("请输入电话号码")
                return@setOnClickListener
            }
            sendCode()
        }

        // The checks run in the order phone, code, password, agreement. The first one that fails
        // shows its toast and stops, so at most one message appears per tap.
        findViewById<Button>(R.id.btn_login).setOnClickListener {
            mobile=findViewById<EditText>(R.id.text_account).text.toString()
            yzm=findViewById<EditText>(R.id.text_code).text.toString()
            password=findViewById<EditText>(R.id.text_pwd).text.toString()
            if (mobile=="")
            {
                showToastShort("请输入手机号")
                return@setOnClickListener
            }
            if (yzm=="")
            {
                showToastShort("请输入验证码")
                return@setOnClickListener
            }
            if (password=="")
            {
                showToastShort("请输入密码")
                return@setOnClickListener
            }
            if (check==false)
            {
                showToastShort("请同意服务使用协议和隐私政策")
                return@setOnClickListener
            }
            sendRegister()
        }

        findViewById<ImageView>(R.id.image_login_check).setOnClickListener {
            // Each tap inverts check and swaps the icon to match, which keeps the icon and the
            // flag in step.
            if (check==true)
            {
                check=!check
                findViewById<ImageView>(R.id.image_login_check).setImageResource(R.drawable.login_not)
            }else
            {
                check=!check
                findViewById<ImageView>(R.id.image_login_check).setImageResource(R.drawable.login_yex)
            }
        }

        // Both agreement links open the same WebViewActivity, told apart only by the type extra
        // "1" or "2".
        findViewById<TextView>(R.id.text_register_xie).setOnClickListener {
            val intent=Intent(this,WebViewActivity::class.java)
            intent.putExtra("type","1")
            startActivity(intent)
        }

        findViewById<TextView>(R.id.text_register_xie1).setOnClickListener {
            val intent=Intent(this,WebViewActivity::class.java)
            intent.putExtra("type","2")
            startActivity(intent)
        }

    }

    /**
     * 注册登陆
     */
    private fun sendRegister()
    {
        val jsonObject=JSONObject()
        jsonObject.put("mobile",mobile)
        jsonObject.put("yzm",yzm)
        jsonObject.put("password",password)
        HttpUtil.getInstance().postJson(Config.REGISTER_URL,
                jsonObject.toString(),Config.REGISTER_CODE,"",handler)
        // The dialog is shown after the request is handed to HttpUtil, and the REGISTER_CODE
        // branch of handler is what dismisses it.
        loadingDialog!!.show()
    }

    /**
     * 发送验证码
     */
    private fun sendCode()
    {
        val jsonObject=JSONObject()
        jsonObject.put("mobile",mobile)
        jsonObject.put("type","1")
        HttpUtil.getInstance().postJson(Config.SEND_CODE_URL,
                jsonObject.toString(),Config.SEND_CODE_CODE,"",handler)
        loadingDialog!!.show()
    }

    override fun initView() {

    }

    override fun setContentView(): Int {
        return R.layout.ui_register
    }


}
