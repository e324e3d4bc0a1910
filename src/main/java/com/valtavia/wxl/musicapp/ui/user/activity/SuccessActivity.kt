/*
 * Shows the result of a withdrawal: it tints the status bar and title bar green, then copies the
 * money, name and cash extras from the launching intent into fields and shows them as an amount,
 * an account name and a second amount.
 */
package com.valtavia.wxl.musicapp.ui.user.activity

import android.annotation.SuppressLint
import android.os.Message
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.ProActivity

class SuccessActivity : ProActivity() {
    var money:String = ""
    var name:String = ""
    var cash:String = ""
    override fun initView() {

    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        titleBar!!.setTitle("提现")
        setStatusBar(R.color.green)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this,R.color.green))
        // A missing extra comes back as null, and toString() turns that into the text "null",
        // which is then displayed.
        money = intent.getStringExtra("money").toString()
        name = intent.getStringExtra("name").toString()
        cash = intent.getStringExtra("cash").toString()
        findViewById<TextView>(R.id.text_success_price).text = "¥ "+money
        findViewById<TextView>(R.id.text_account).text = name
        findViewById<TextView>(R.id.text_cash).text = "¥ "+cash
    }

    override fun initListener() {

    }

    override fun setContentView():Int {
        return R.layout.ui_success
    }

    override fun handler(msg: Message) {
        val o = msg.obj as String
        when(msg.what){

        }
    }
}
