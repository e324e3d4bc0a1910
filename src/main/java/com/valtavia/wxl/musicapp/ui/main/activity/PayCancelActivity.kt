/*
 * Shows a pending order's payment method and price, and lets the user cancel that order on the
 * server. initData() reads the order details from intent extras into the fields. initListener()
 * wires the confirm button to postCancel(), which posts the order id and token and shows the
 * loading dialog. handler() then receives the reply tagged Config.CANCEL_ORDER_CODE and hides the
 * dialog. On code 200 it also closes BuyActivity and this screen.
 */
package com.valtavia.wxl.musicapp.ui.main.activity

import android.content.Intent
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Config
import com.valtavia.wxl.musicapp.base.ProActivity
import com.valtavia.wxl.musicapp.base.Share
import com.wt.weiutils.utils.AppManager
import com.wt.weiutils.utils.HttpUtil

import org.json.JSONObject

class PayCancelActivity : ProActivity() {
    var pay_price: String = ""
    var pay_type: String = ""
    var order_id: String = ""
    var order_number: String = ""
    var course_id: Int = 0
    /**
     * Assumes msg.obj is a String. An empty reply shows nothing. Otherwise the system_msg toast is
     * shown whether or not the code is 200.
     */
    override fun handler(msg: Message){
        val json = msg.obj as String
        when (msg.what) {
            Config.CANCEL_ORDER_CODE -> {
                loadingDialog!!.dismiss()
                if (json != "") {
                    val jobj = JSONObject(json)
                    if (jobj.optInt("code") == 200) {
                        AppManager.getInstance().finishActivity(BuyActivity::class.java)
                        finish()
                    }
                    val sysMsg = jobj.optString("system_msg")
                    showToastShort(sysMsg)
                }

            }
        }
    }
    override fun initView() {

    }

    override fun initData() {
        titleBar!!.setTitle("取消支付")
        setStatusBar(R.color.green)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.green));
        // Calling toString() on a missing extra yields the text "null", not an empty string.
        pay_price = intent.getStringExtra("pay_price").toString()
        pay_type = intent.getStringExtra("pay_type").toString()
        order_id = intent.getStringExtra("order_id").toString()
        order_number = intent.getStringExtra("order_number").toString()
        course_id = intent.getIntExtra("course_id", 0)
        // Only "1" selects the Alipay label. Every other value, including "null", shows the WeChat
        // Pay label.
        if (pay_type.equals("1")) {
            findViewById<TextView>(R.id.text_pay_type).text = "支付宝支付"
        } else {
            findViewById<TextView>(R.id.text_pay_type).text = "微信支付"
        }
        findViewById<TextView>(R.id.text_pay_price).text = pay_price
    }

    /**
     * Back also closes any BuyActivity that AppManager holds, not just this screen.
     */
    override fun onLeftClick(v: View) {
        AppManager.getInstance().finishActivity(BuyActivity::class.java)
        finish()
    }

    override fun initListener() {
        findViewById<Button>(R.id.btn_success_order).setOnClickListener {
            //确认取消订单
            postCancel()
        }
        findViewById<Button>(R.id.btn_start_study).visibility = View.GONE
        // Opens a new BuyActivity with status "2" and this order's id, number and course. It then
        // finishes this screen and asks AppManager to finish BuyActivity.
        findViewById<Button>(R.id.btn_start_study).setOnClickListener {
            //重新进入购买页面
            var intent = Intent(this, BuyActivity::class.java)
            intent.putExtra("course_id", course_id)
            intent.putExtra("status", "2")
            intent.putExtra("order_id", order_id)
            intent.putExtra("order_number",order_number)
            startActivity(intent)
            finish()
            AppManager.getInstance().finishActivity(BuyActivity::class.java)
        }
    }

    private fun postCancel(){
        val json = JSONObject()
        json.put("order_id",order_id)
        json.put("token",Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.CANCEL_ORDER_URL, json.toString(), Config.CANCEL_ORDER_CODE, "", handler)
        // The dialog is dismissed only in the CANCEL_ORDER_CODE branch of handler().
        loadingDialog!!.show()
    }

    override fun setContentView(): Int {
        return R.layout.ui_pay_cancel
    }
}
