/*
 * Confirmation screen shown after a course purchase. initData() fills in the payment method and
 * price from intent extras. The two buttons lead either to the order list or to the purchased
 * course's detail page, and each one closes this screen. handler() handles no message codes.
 */
package com.valtavia.wxl.musicapp.ui.main.activity

import android.content.Intent
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.ProActivity
import com.valtavia.wxl.musicapp.ui.user.activity.OrderActivity
import com.wt.weiutils.utils.AppManager

class PaySuccessActivity : ProActivity() {
    var pay_price: String = ""
    var pay_type: String = ""
    var course_id: Int = 0
    override fun handler(msg: Message) {
        val json = msg.obj as String
        when (msg.what) {
        }
    }

    override fun initView() {
    }

    override fun initData() {
        titleBar!!.setTitle("支付成功")
        setStatusBar(R.color.green)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.green))
        pay_price = intent.getStringExtra("pay_price").toString()
        pay_type = intent.getStringExtra("pay_type").toString()
        // Defaults to 0 when the extra is absent. The value is forwarded unchanged to
        // CourseDetailActivity.
        course_id = intent.getIntExtra("course_id", 0)
        // "1" shows the Alipay label. Anything else, including a missing extra turned into "null",
        // shows the WeChat Pay label.
        if (pay_type.equals("1")) {
            findViewById<TextView>(R.id.text_pay_type).text = "支付宝支付"
        } else {
            findViewById<TextView>(R.id.text_pay_type).text = "微信支付"
        }
        findViewById<TextView>(R.id.text_pay_price).text = pay_price
    }

    /**
     * Back also closes any BuyActivity tracked by AppManager before finishing this screen.
     */
    override fun onLeftClick(v: View) {
        AppManager.getInstance().finishActivity(BuyActivity::class.java)
        finish()
    }

    override fun initListener() {
        findViewById<Button>(R.id.btn_success_order).setOnClickListener {
            //查看订单
            var intent = Intent(this, OrderActivity::class.java)
            startActivity(intent)
            // Calling finish() right after startActivity keeps this screen out of the back stack.
            finish()
        }
        findViewById<Button>(R.id.btn_start_study).setOnClickListener {
            //开始学习课程
            var intent = Intent(this, CourseDetailActivity::class.java)
            intent.putExtra("course_id", course_id)
            startActivity(intent)
            finish()
        }
    }

    override fun setContentView(): Int {
        return R.layout.ui_pay_success
    }
}
