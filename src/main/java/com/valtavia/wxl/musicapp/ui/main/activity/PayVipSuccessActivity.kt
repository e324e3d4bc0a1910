/*
 * Confirmation screen shown after a VIP purchase. It reuses the course success layout with both
 * buttons hidden, leaving the title bar's back action as the only on-screen action. initData()
 * also asks AppManager to close BuyVipActivity and BuyVipSuccessActivity.
 */
package com.valtavia.wxl.musicapp.ui.main.activity

import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.ProActivity
import com.wt.weiutils.utils.AppManager

class PayVipSuccessActivity : ProActivity() {
    var pay_price: String = ""
    var pay_type: String = ""

    override fun handler(msg: Message) {
        // Casts msg.obj to String. No message codes are handled.
        val json = msg.obj as String
        when (msg.what) {
        }
    }

    override fun initView() {
    }

    override fun initData() {
        titleBar!!.setTitle("支付成功")
        setStatusBar(R.color.green)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.green));
        pay_price = intent.getStringExtra("pay_price").toString()
        pay_type = intent.getStringExtra("pay_type").toString()
        if (pay_type.equals("1")) {
            findViewById<TextView>(R.id.text_pay_type).text = "支付宝支付"
        } else {
            findViewById<TextView>(R.id.text_pay_type).text = "微信支付"
        }
        findViewById<TextView>(R.id.text_pay_price).text = pay_price
        // The layout is shared with PaySuccessActivity, so its order and study buttons are hidden
        // here rather than left without listeners.
        findViewById<Button>(R.id.btn_success_order).visibility = View.GONE
        findViewById<Button>(R.id.btn_start_study).visibility = View.GONE
        AppManager.getInstance().finishActivity(BuyVipActivity::class.java)
        AppManager.getInstance().finishActivity(BuyVipSuccessActivity::class.java)
    }

    override fun onLeftClick(v: View) {
        // Back closes BuyActivity, not the VIP purchase screens, which initData() has already
        // asked AppManager to close.
        AppManager.getInstance().finishActivity(BuyActivity::class.java)
        finish()
    }

    override fun initListener() {

    }

    override fun setContentView(): Int {
        return R.layout.ui_pay_success
    }
}
