/*
 * Shows a course order summary from intent extras and pays for it. The two payment rows set
 * pay_type ("1" routes to ZfbPay, "2" to WXPay), and the submit button calls postPay with
 * order_number, pay_type and the token. handler takes the ORDER_PAY_CODE reply and starts the
 * chosen payment, goes straight to PaySuccessActivity on 202, or toasts the server msg. An
 * ORDER_SURE_CODE branch refreshes the order fields from a reply and then posts the payment. The
 * order fields are shared by these paths and forwarded to the result screens.
 */
package com.valtavia.wxl.musicapp.ui.main.activity

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.valtavia.wxl.musicapp.Apps
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Config
import com.valtavia.wxl.musicapp.base.ProActivity
import com.valtavia.wxl.musicapp.base.Share
import com.valtavia.wxl.musicapp.wxutil.PayResult
import com.valtavia.wxl.musicapp.wxutil.WXPay
import com.valtavia.wxl.musicapp.wxutil.ZfbPay
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.ImageUtil
import org.json.JSONObject

class BuySuccessActivity : ProActivity() {
    override fun setContentView(): Int = R.layout.ui_buy_success

    override fun initView() {
    }

    override fun initData() {
        titleBar!!.title = "课程购买"
        setStatusBar(R.color.green)
        wxPay = WXPay(this)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.green))
        // order_number and order_id extras must be present, because !! throws if either is
        // missing.
        order_number = intent.getStringExtra("order_number")!!
        order_id = intent.getStringExtra("order_id")!!
        course_id = intent.getIntExtra("course_id",0)
        val icon_path = intent.getStringExtra("icon_path")
        val price = intent.getStringExtra("price")
        val brief = intent.getStringExtra("brief")
        val title = intent.getStringExtra("title")
        val total = intent.getStringExtra("total")
        // Starts as the displayed total, or "" if absent. The ORDER_SURE_CODE 200 branch replaces
        // it with the server's pay_price, and it is forwarded to the result screens.
        pay_price = total ?: ""
        val image_buy_icon = findViewById<ImageView>(R.id.image_buy_icon)
        ImageUtil.getInstance().loadCustRoundCircleImage(this, image_buy_icon, icon_path, 0)
        val text_buy_title = findViewById<TextView>(R.id.text_buy_title)
        text_buy_title.text = title
        val text_buy_content = findViewById<TextView>(R.id.text_buy_content)
        text_buy_content.text = brief
        val text_buy_price = findViewById<TextView>(R.id.text_buy_price)
        // For example, a price of "99" shows as "¥  99".
        text_buy_price.text = "¥  $price"
        val text_buy_total = findViewById<TextView>(R.id.text_buy_total)
        text_buy_total.text = total
    }

    override fun initListener() {
        val text_buy_submit = findViewById<TextView>(R.id.text_buy_submit)
        text_buy_submit.setOnClickListener {
            if (pay_type == "") {
                showToastShort("请选择支付方式")
                return@setOnClickListener
            }
            // Uses whatever order_number holds now, which is the intent value unless an
            // ORDER_SURE_CODE reply replaced it.
            postPay()
        }

        //微信支付
        findViewById<RelativeLayout>(R.id.relative_pay_wei).setOnClickListener {
            val image_pay_wei = findViewById<ImageView>(R.id.image_pay_wei)
            // The two rows act as a radio pair: each one checks its own image and unchecks the
            // other.
            image_pay_wei.setImageResource(R.drawable.choose_yes)
            val image_pay_ali = findViewById<ImageView>(R.id.image_pay_ali)
            image_pay_ali.setImageResource(R.drawable.choose_not)
            pay_type = "2"
        }
        //支付宝
        findViewById<RelativeLayout>(R.id.relative_pay_ali).setOnClickListener {
            val image_pay_ali = findViewById<ImageView>(R.id.image_pay_ali)
            image_pay_ali.setImageResource(R.drawable.choose_yes)
            val image_pay_wei = findViewById<ImageView>(R.id.image_pay_wei)
            image_pay_wei.setImageResource(R.drawable.choose_not)
            pay_type = "1"
        }
    }


    var course_id: Int = 0
    var wxPay: WXPay? = null
    var order_number = ""
    var pay_price = ""
    var dikou: Boolean = true
    var status = ""
    var order_id = ""
    override fun handler(msg: Message) {
        val json = msg.obj as String
        when (msg.what) {
            // Code 200 takes order_number, pay_price and id from data. Code 203 takes order_number
            // and id from order and keeps the current pay_price. Both then post the payment. Any
            // other code only dismisses the dialog.
            Config.ORDER_SURE_CODE -> {
                loadingDialog!!.dismiss()
                if (json != "") {
                    val obj = JSONObject(json)
                    val code = obj.optInt("code")
                    if (code == 200) {
                        // !! throws if a 200 reply has no data object (203 needs an order object
                        // the same way).
                        val `object` = obj.optJSONObject("data")!!
                        order_number = `object`.optString("order_number")
                        pay_price = `object`.optString("pay_price")
                        order_id = `object`.optString("id")
                        postPay()
                    } else if (code == 203) {
                        val `object` = obj.optJSONObject("order")!!
                        order_number = `object`.optString("order_number")
                        order_id = `object`.optString("id")
                        postPay()
                    }
                }
            }

            Config.ORDER_PAY_CODE -> {
                loadingDialog!!.dismiss()
                if (json != "") {
                    val obj = JSONObject(json)
                    val code = obj.optInt("code")
                    if (code == 200) {
                        if (pay_type == "1") {
                            val data = obj.optString("data")
                            // The payment result comes back asynchronously on a main-looper
                            // Handler. The 5678 passed last is the message code that handleMessage
                            // matches.
                            ZfbPay.pay(
                                this, data,
                                object : Handler(Looper.getMainLooper()) {
                                    override fun handleMessage(msg: Message) {
                                        super.handleMessage(msg)
                                        when (msg.what) {
                                            5678 -> {
                                                // This is an unchecked cast. The payload must be a
                                                // String-to-String map for PayResult to read.
                                                val message = msg.obj as Map<String, String>

                                                val payResult =
                                                    PayResult(message)
                                                val resultStatus = payResult.getResultStatus()
                                                // Only a resultStatus of "9000" is treated as
                                                // success. Every other status opens
                                                // PayCancelActivity, which also receives
                                                // order_number and order_id.
                                                if (TextUtils.equals(
                                                        resultStatus,
                                                        "9000"
                                                    )
                                                ) {
                                                    showToastShort("支付成功")
                                                    val intent = Intent(this@BuySuccessActivity, PaySuccessActivity::class.java)
                                                    intent.putExtra("pay_price", pay_price)
                                                    intent.putExtra("pay_type", pay_type)
                                                    intent.putExtra("course_id", course_id)
                                                    startActivity(intent)
                                                    // finish removes this screen from the back stack on
                                                    // both outcomes.
                                                    finish()
                                                } else {
                                                    val intent = Intent(this@BuySuccessActivity, PayCancelActivity::class.java)
                                                    intent.putExtra("pay_price", pay_price)
                                                    intent.putExtra("pay_type", pay_type)
                                                    intent.putExtra("course_id", course_id)
                                                    intent.putExtra("order_number", order_number)
                                                    intent.putExtra("order_id", order_id)
                                                    startActivity(intent)
                                                    finish()
                                                }
                                            }
                                        }
                                    }
                                }, 5678
                            )
                        } else if (pay_type == "2") {
                            // getString throws JSONException if data is missing, whereas the
                            // ZfbPay branch uses optString and gets "".
                            val data = obj.getString("data")
                            wxPay!!.payByNet(data)
                            // The WXPay result does not arrive in this handler. The order values
                            // are copied into Apps fields after the payment is started, and this
                            // screen stays open.
                            Apps.pay_type = pay_type
                            Apps.pay_price = pay_price
                            Apps.order_number = order_number
                            Apps.urder_id = order_id
                            Apps.course_id = course_id
                        }

                    } else if (code == 202) {
                        showToastShort("订单支付成功")
                        val intent = Intent(this, PaySuccessActivity::class.java)
                        intent.putExtra("pay_price", pay_price)
                        intent.putExtra("pay_type", pay_type)
                        intent.putExtra("course_id", course_id)
                        startActivity(intent)
                        finish()
                    } else {
                        // getString throws if msg is absent, so an error reply without msg raises
                        // instead of toasting.
                        val getmsg = obj.getString("msg")
                        showToastShort(getmsg)
                    }
                }
            }

        }
    }

    /**
     * Defaults to "1", so the ZfbPay route is used when no row is tapped. postPay sends it, and it
     * is passed to the result screens.
     */
    var pay_type = "1"
    /**
     * This is called from the submit button and from the ORDER_SURE_CODE branch. The dialog shown
     * here is dismissed only when the ORDER_PAY_CODE reply reaches handler.
     */
    private fun postPay() {
        val json = JSONObject()
        json.put("order_number", order_number)
        json.put("pay_type", pay_type)//1支付宝  2微信支付
        json.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(
            Config.ORDER_PAY_URL,
            json.toString(),
            Config.ORDER_PAY_CODE,
            "",
            handler
        )
        loadingDialog!!.show()
    }
}
