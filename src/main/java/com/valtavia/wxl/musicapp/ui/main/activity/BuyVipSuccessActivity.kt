/*
 * Sells a fixed-price lifetime VIP by posting the chosen pay type and the user's token to the
 * server, then acting on the reply in handler. The row listeners in initListener switch pay_type
 * between "1" and "2", and the submit click calls postPay, whose reply comes back to handler
 * tagged Config.ORDER_PAY_CODE. A 200 reply passes its data to ZfbPay or WXPay according to
 * pay_type, a 202 reply goes straight to PayVipSuccessActivity, and any other code shows the
 * server's msg. The fields carry price and order details into Intent extras or into Apps.
 */
package com.valtavia.wxl.musicapp.ui.main.activity

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.valtavia.wxl.musicapp.Apps
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Config
import com.valtavia.wxl.musicapp.base.ProActivity
import com.valtavia.wxl.musicapp.base.Share
import com.valtavia.wxl.musicapp.wxutil.PayResult
import com.valtavia.wxl.musicapp.wxutil.WXPay
import com.valtavia.wxl.musicapp.wxutil.ZfbPay
import com.wt.weiutils.utils.HttpUtil

import org.json.JSONObject

/**
 * Takes the buyer through a lifetime VIP purchase. The server answers with a payment order, and
 * this class hands that order to the Alipay or WeChat SDK, then opens PayVipSuccessActivity, or
 * PayCancelActivity when Alipay reports it unpaid.
 */
class BuyVipSuccessActivity : ProActivity() {
    /**
     * Set to "299" in initData, then forwarded as the "pay_price" extra or copied to
     * Apps.pay_price.
     */
    var pay_price = ""
    var dikou = true
    var status = ""
    /**
     * "1" routes a 200 reply to ZfbPay and "2" to WXPay; it starts as "1", so ZfbPay is used
     * unless the user taps relative_pay_wei.
     */
    var pay_type = "1"
    var order_number = ""
    var order_id=""
    /**
     * Created in initData; the pay_type "2" branch of handler dereferences it with !!, so initData
     * must run before a reply arrives.
     */
    var wxPay: WXPay? = null
    var course_id=0

    /**
     * msg.obj is cast to String for every message, so anything posted to this handler must carry a
     * String; only Config.ORDER_PAY_CODE is acted on, and an empty reply just closes the dialog.
     */
    override fun handler(msg: Message) {
        var result=msg.obj as String
        if(msg.what== Config.ORDER_PAY_CODE){
            // Dismissed before the empty check so the dialog also closes when the request returned
            // nothing.
            loadingDialog!!.dismiss()
            if(result!=""){
                // Throws if the reply is non-empty but not JSON.
                var jb= JSONObject(result)
                var code=jb.optInt("code")
                if(code==200){
                    if(pay_type == "1"){
                        var data=jb.optString("data")
                        // The last argument 5678 is the what code the inner Handler matches below;
                        // the two numbers must stay equal or the result is ignored. The Handler
                        // uses the main looper so the startActivity and finish calls run on the UI
                        // thread.
                        ZfbPay.pay(this,data,object : Handler(Looper.getMainLooper()){
                            override fun handleMessage(msg: Message) {
                                super.handleMessage(msg)
                                when(msg.what){
                                    5678->{
                                        // The callback delivers a string map, wrapped in PayResult
                                        // to read resultStatus.
                                        val result=msg.obj as Map<String,String>
                                        val payResult =
                                            PayResult(
                                                result
                                            )
                                        val resultStatus = payResult.resultStatus
                                        // "9000" is the Alipay status for a successful payment
                                        if (TextUtils.equals(resultStatus, "9000")) {
                                            showToastShort("支付成功")
                                            val intent= Intent(this@BuyVipSuccessActivity, PayVipSuccessActivity::class.java)
                                            intent.putExtra("pay_price", pay_price)
                                            intent.putExtra("pay_type", pay_type)
                                            intent.putExtra("is_VIP", 2)
                                            intent.putExtra("course_id",course_id)
                                            startActivity(intent)
                                            finish()
                                        } else {
                                            // Every status other than "9000" lands here, and
                                            // unlike the success path this also forwards
                                            // order_number and order_id.
                                            val intent= Intent(this@BuyVipSuccessActivity, PayCancelActivity::class.java)
                                            intent.putExtra("pay_price", pay_price)
                                            intent.putExtra("pay_type", pay_type)
                                            intent.putExtra("course_id",course_id)
                                            intent.putExtra("order_number", order_number)
                                            intent.putExtra("order_id", order_id)
                                            intent.putExtra("is_VIP", 2)
                                            startActivity(intent)
                                            finish()
                                        }
                                    }
                                }
                            }
                        },5678)

                    }else if(pay_type=="2"){
                        // getString throws if "data" is missing, whereas the ZfbPay branch uses
                        // optString and gets "".
                        val result1=jb.getString("data")
                        wxPay!!.payByNet(result1)
                        // This branch neither opens a screen nor finishes; it stores the purchase
                        // details in Apps fields, after payByNet has already been called.
                        Apps.pay_type=pay_type
                        Apps.pay_price=pay_price
                        Apps.order_number=order_number
                        Apps.urder_id="-23"
                        Apps.course_id=course_id
                    }
                }else if(code==202){
                    // A 202 code skips both payment SDKs and opens the success screen directly
                    // with the same extras as the "9000" path.
                    showToastShort("订单支付成功")
                    val intent= Intent(this, PayVipSuccessActivity::class.java)
                    intent.putExtra("pay_price", pay_price)
                    intent.putExtra("pay_type", pay_type)
                    intent.putExtra("course_id",course_id)
                    intent.putExtra("is_VIP", 2)
                    startActivity(intent)
                    finish()
                }else{
                    // Any code other than 200 or 202 shows the server's text; getString throws if
                    // "msg" is absent.
                    val msgg = jb.getString("msg")
                    showToastShort(msgg)
                }
            }

        }
    }

    override fun setContentView(): Int {
       return R.layout.ui_buy_success
    }

    override fun initView() {

    }

    /**
     * The price is fixed at 299 here no matter what the launching Intent holds; only the "total"
     * extra is read, and if it is missing total is null and text_buy_total shows nothing.
     */
    override fun initData() {
        titleBar!!.setTitle("VIP购买")
        setStatusBar(R.color.green)
        wxPay = WXPay(this)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.green))
        var total=intent.getStringExtra("total")
        pay_price = "299"
        Glide.with(this).load(R.drawable.vip_icon).into(findViewById<ImageView>(R.id.image_buy_icon))
        findViewById<TextView>(R.id.text_buy_title).text="付费299元购买终身VIP"
        findViewById<TextView>(R.id.text_buy_content).text=""
        findViewById<TextView>(R.id.text_buy_price).text="¥  299"
        findViewById<TextView>(R.id.text_buy_total).text=total
    }

    override fun initListener() {
        findViewById<TextView>(R.id.text_buy_submit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Blocks the request when no pay type is set.
                if (pay_type == "") {
                    showToastShort("请选择支付方式")
                    return
                }
                postPay()
            }
        })
        // The two rows mirror each other: each marks its own icon with choose_yes, clears the
        // other one and sets pay_type.
        findViewById<RelativeLayout>(R.id.relative_pay_wei).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<ImageView>(R.id.image_pay_wei).setImageResource(R.drawable.choose_yes)
                findViewById<ImageView>(R.id.image_pay_ali).setImageResource(R.drawable.choose_not)
                pay_type = "2"
            }
        })

        findViewById<RelativeLayout>(R.id.relative_pay_ali).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                findViewById<ImageView>(R.id.image_pay_ali).setImageResource(R.drawable.choose_yes)
                findViewById<ImageView>(R.id.image_pay_wei).setImageResource(R.drawable.choose_not)
                pay_type = "1"
            }
        })
    }

    /**
     * The body holds only pay_type and the token, with no price or course_id; the dialog shown
     * after postJson is dismissed in handler.
     */
    private fun postPay() {
        val jb=JSONObject()
        jb.put("pay_type",pay_type)
        jb.put("token",Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.SALE_DETAIL_URL,jb.toString(), Config.ORDER_PAY_CODE,"",handler)
        loadingDialog!!.show()
    }

}
