/*
 * Runs the VIP purchase screen: it requests the VIP offer, shows its price, and lets the user
 * choose a payment app, a coupon and a deduction before leaving for BuyVipSuccessActivity. Network
 * calls go through HttpUtil.postJson with a request code, and the reply comes back as a String in
 * handler(msg), which switches on that code. The server price lands in total. The deduction toggle
 * and the coupon dialog each rebuild all_price from total, coupon_price and the dikou flag, rather
 * than adjusting the previous amount. They then write the result, formatted to two decimals, into
 * text_buy_total. The success screen receives that displayed text, not a number.
 */
package com.valtavia.wxl.musicapp.ui.main.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Message
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evsaria.forum.ui.listener.ItemClickListener
import com.bumptech.glide.Glide
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Config
import com.valtavia.wxl.musicapp.base.ProActivity
import com.valtavia.wxl.musicapp.base.Share
import com.valtavia.wxl.musicapp.info.SettlementInfo
import com.valtavia.wxl.musicapp.ui.user.adapter.CouponAdapter
import com.valtavia.wxl.musicapp.wxutil.WXPay
import com.wt.weiutils.utils.HttpUtil

import java.text.DecimalFormat

import org.json.JSONObject

class BuyVipActivity : ProActivity() {

    /**
     * Latest payable amount. It is recomputed from total on every change, never accumulated, so
     * repeated clicks cannot drift it.
     */
    var all_price: Double = 0.toDouble()
    /**
     * Stays 0.0 until a GET_DATE_CODE reply with code 200 arrives, so any toggle or coupon pick
     * before that computes from zero.
     */
    var total: Double = 0.toDouble()
    /**
     * Shared by the pay-type dialog and the coupon dialog. Opening either one replaces the
     * reference held for the other.
     */
    private var dialog_tips: Dialog? = null
    var order_number: String = ""
    var pay_price: String = ""
    /**
     * Amount of the chosen coupon, or 0.0 when none is chosen. Every total calculation subtracts
     * it.
     */
    var coupon_price: Double = 0.toDouble()
    // the VIP has no cash deduction or coupons of its own: the server charges the VIP price
    var info: SettlementInfo? = SettlementInfo().apply { dikou_price = "0"; coupon = ArrayList() }
    var wxPay: WXPay? = null
    // true while the deduction is not applied
    var dikou: Boolean = true
    var status:String = ""
    var course_id = 0
    var order_id = ""
    /**
     * Empty while the deduction is off, and a copy of info.dikou_price while it is on.
     */
    var dikou_price = ""
    /**
     * Set to "2" or "1" by the pay-type dialog, and only after the matching app is found.
     */
    var pay_type = ""
    /**
     * Holds the chosen coupon's id as a string, and is emptied when the coupon dialog is closed
     * with its close button.
     */
    var coupon_id = ""

    override fun setContentView(): Int {
        return R.layout.ui_buy
    }

    /**
     * msg.obj is cast straight to String. Each branch dismisses the loading dialog before checking
     * for an empty reply, so a blank response still clears the spinner.
     */
    override fun handler(msg: Message) {
        val str = msg.obj as String
        when (msg.what) {
            Config.GET_DATE_CODE -> {
                loadingDialog!!.dismiss()
                if ("" != str) {
                    val jsonObject = JSONObject(str)
                    val server_code = jsonObject.optInt("code")
                    // Only code 200 updates the views. Any other code leaves the layout defaults
                    // in place and shows no message.
                    if (200 == server_code) {
                        val data = jsonObject.optJSONObject("data")!!
                        val value = data.optString("value")
                        val vip_price = data.optString("vip_price")
                        val vip_title = data.optString("vip_title")
                        total = vip_price.toDouble()
                        findViewById<TextView>(R.id.text_buy_title).text = vip_title
                        findViewById<TextView>(R.id.text_buy_content).text = ""
                        findViewById<TextView>(R.id.text_buy_price).text = "¥  $vip_price"
                        findViewById<TextView>(R.id.text_buy_total).text = vip_price
                        // The prepended script runs on page load and sets every img to 100% width
                        // and auto height, so server images fit the WebView width. The server HTML
                        // in value follows the script.
                        findViewById<WebView>(R.id.webView).loadDataWithBaseURL("http://webhost.net", "<script type='text/javascript'> window.onload = function(){var \$img = document.getElementsByTagName('img');for(var p in  \$img){\$img[p].style.width = '100%'; \$img[p].style.height ='auto'}}</script>$value", "text/html", "UTF-8", null)
                    }
                }
            }
            // Code 200 reads the order from the "data" object and code 203 reads it from "order".
            // Both paths open the success screen and finish this one. Any other code toasts msg,
            // and getString throws if that key is missing.
            Config.SALE_DETAIL_CODE -> {
                loadingDialog!!.dismiss()
                if ("" != str) {
                    val jsonObject = JSONObject(str)
                    val server_code = jsonObject.optInt("code")
                    if (200 == server_code) {
                        val data = jsonObject.optJSONObject("data")!!
                        order_number = data.optString("order_number")
                        pay_price = data.optString("pay_price")
                        order_id = data.optString("id")
                        val intent = Intent(this, BuyVipSuccessActivity::class.java)
                        intent.putExtra("order_number", order_number)
                        intent.putExtra("order_id", order_id)
                        // Passes the formatted display string, such as "25.00", rather than the
                        // numeric all_price.
                        intent.putExtra("total", findViewById<TextView>(R.id.text_buy_total).text.toString())
                        startActivity(intent)
                        finish()
                    } else if (203 == server_code) {
                        val data = jsonObject.optJSONObject("order")!!
                        order_number = data.optString("order_number")
                        order_id = data.optString("id")
                        val intent = Intent(this, BuyVipSuccessActivity::class.java)
                        intent.putExtra("order_number", order_number)
                        intent.putExtra("order_id", order_id)
                        intent.putExtra("total", findViewById<TextView>(R.id.text_buy_total).text.toString())
                        startActivity(intent)
                        finish()
                    } else {
                        showToastShort(jsonObject.getString("msg"))
                    }
                }
            }
        }
    }

    override fun initData() {
        titleBar!!.setTitle("VIP购买")
        setStatusBar(R.color.green)
        wxPay = WXPay(this)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.green))

        // linear_buy is hidden for the VIP flow. The click on linear_no_internet reissues the same
        // request as a retry.
        findViewById<LinearLayout>(R.id.linear_buy).visibility = View.GONE
        Glide.with(this).load(R.drawable.vip_icon).into(findViewById<ImageView>(R.id.image_buy_icon))
        findViewById<ImageView>(R.id.image_buy_icon).scaleType = ImageView.ScaleType.CENTER
        getOrder()
        findViewById<LinearLayout>(R.id.linear_no_internet).setOnClickListener{
            getOrder()
        }

    }

    override fun initView() {

    }

    override fun initListener() {
        findViewById<RelativeLayout>(R.id.relative_pay_type).setOnClickListener{
            dialogTips()
        }
        findViewById<LinearLayout>(R.id.linear_settle_mai).setOnClickListener {
            // Example: total 30, info.dikou_price "0", coupon_price 5. Turning the deduction on
            // gives 30 - 0 - 5 = 25, shown as "25.00". When dikou_price is at least total, "0.00"
            // is shown whatever all_price holds.
            if (dikou){
                dikou = false
                findViewById<ImageView>(R.id.image_dikou).setImageResource(R.drawable.check_yes)
                all_price = total - info!!.dikou_price.toDouble() - coupon_price
                dikou_price = info!!.dikou_price
                if (info!!.dikou_price.toDouble() >= total){
                    findViewById<TextView>(R.id.text_buy_total).text = "0.00"
                } else {
                    val format = DecimalFormat("0.00")
                    findViewById<TextView>(R.id.text_buy_total).text = format.format(all_price)
                }
            } else {
                dikou_price = ""
                dikou = true
                findViewById<ImageView>(R.id.image_dikou).setImageResource(R.drawable.check_not)
                all_price = total - coupon_price
                val format = DecimalFormat("0.00")
                findViewById<TextView>(R.id.text_buy_total).text = format.format(all_price)
            }
        }
        // Starts the success screen with only the "total" extra and closes this activity.
        findViewById<TextView>(R.id.text_buy_submit).setOnClickListener {
            val intent = Intent(this, BuyVipSuccessActivity::class.java)
            intent.putExtra("total", findViewById<TextView>(R.id.text_buy_total).text.toString())
            startActivity(intent)
            finish()
        }
        findViewById<RelativeLayout>(R.id.relative_pay_coupon).setOnClickListener {
            dialog_coupon()
        }
    }

    private fun postCreate(){
        val jsonObject = JSONObject()
        jsonObject.put("course_id", course_id)
        jsonObject.put("coupon_id",coupon_id)
        if ("" != order_id)jsonObject.put("order_id",order_id)
        jsonObject.put("dikou_price",dikou_price)
        jsonObject.put("token",Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.SALE_DETAIL_URL, jsonObject.toString(), Config.SALE_DETAIL_CODE, "", handler)
        loadingDialog!!.show()
    }

    /**
     * Posts {"type":4}. The reply comes back as GET_DATE_CODE, where the same loading dialog is
     * dismissed.
     */
    private fun getOrder(){
        val jsonObject = JSONObject()
        jsonObject.put("type", 4)
        HttpUtil.getInstance().postJson(Config.GET_DATE_URL, jsonObject.toString(), Config.GET_DATE_CODE, "", handler)
        loadingDialog!!.show()
    }

    private fun dialogTips() {
        val view = layoutInflater.inflate(R.layout.dialog_pay_type, null)
        // AlertDialog builds its own layout when first shown. That is why setContentView runs
        // after show(), so the inflated view is not replaced.
        dialog_tips = AlertDialog.Builder(this@BuyVipActivity, R.style.inputDialog).create()
        dialog_tips!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog_tips!!.show()
        dialog_tips!!.setContentView(view)
        dialog_tips!!.setCanceledOnTouchOutside(true)
        val windowManager = windowManager
        val display = windowManager.defaultDisplay
        val lp = dialog_tips!!.window!!.attributes
        // Full display width, with y set to the display height, places the dialog at the bottom
        // edge.
        lp.width = display.width
        lp.y = display.height
        dialog_tips!!.window!!.attributes = lp

        view.findViewById<LinearLayout>(R.id.linear_pay_wei).setOnClickListener {
            // When the app is missing, a toast is shown and the dialog stays open, so pay_type
            // keeps its previous value.
            if (isWeixinAvilible(this)) {
                pay_type = "2"
                val text = findViewById<TextView>(R.id.text_pay_type)
                text.text = "微信"
                dialog_tips!!.dismiss()
            } else {
                showToastShort("请先安装微信")
            }
        }
        view.findViewById<LinearLayout>(R.id.linear_pay_ali).setOnClickListener {
            if (isAliPayInstalled(this)) {
                pay_type = "1"
                val text = findViewById<TextView>(R.id.text_pay_type)
                text.text = "支付宝"
                dialog_tips!!.dismiss()
            } else {
                showToastShort("请先安装支付宝")
            }
        }
        view.findViewById<ImageView>(R.id.image_pay_close).setOnClickListener { dialog_tips!!.dismiss() }
    }

    fun isAliPayInstalled(context: Context): Boolean {
        // Returns true when any installed activity resolves a VIEW intent for this scheme URI.
        val uri = Uri.parse("alipays://platformapi/startApp")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        val componentName = intent.resolveActivity(context.packageManager)
        return componentName != null
    }

    /**
     * Walks every installed package and returns on the first exact name match. A null list yields
     * false.
     */
    fun isWeixinAvilible(context: Context): Boolean {
        val packageManager = context.packageManager// 获取packagemanager
        val pinfo = packageManager.getInstalledPackages(0)// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (i in pinfo.indices) {
                val pn = pinfo[i].packageName
                if (pn == "com.tencent.mm") {
                    return true
                }
            }
        }
        return false
    }

    private fun dialog_coupon(

    ) {
        val view2 = layoutInflater.inflate(R.layout.dialog_coupon_user, null)
        // Reuses dialog_tips without the inputDialog style used by the pay-type dialog, and
        // positions it the same way.
        dialog_tips = AlertDialog.Builder(this).create()
        dialog_tips!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog_tips!!.show()
        dialog_tips!!.setContentView(view2)
        dialog_tips!!.setCanceledOnTouchOutside(true)
        val windowManager = windowManager
        val display = windowManager.defaultDisplay
        val lp = dialog_tips!!.window!!.attributes
        lp.width = display.width
        lp.y = display.height
        dialog_tips!!.window!!.attributes = lp
        dialog_tips!!.findViewById<RecyclerView>(R.id.recycler_coupon_use).setHasFixedSize(true)
        val linearLayoutManager = LinearLayoutManager(this)
        dialog_tips!!.findViewById<RecyclerView>(R.id.recycler_coupon_use).layoutManager = linearLayoutManager
        // An empty coupon list shows linear_no_data instead of the list.
        val couponList = info!!.coupon
        if (couponList.size == 0) {
            dialog_tips!!.findViewById<RecyclerView>(R.id.recycler_coupon_use).visibility = View.GONE
            dialog_tips!!.findViewById<LinearLayout>(R.id.linear_no_data).visibility = View.VISIBLE
        } else {
            dialog_tips!!.findViewById<RecyclerView>(R.id.recycler_coupon_use).visibility = View.VISIBLE
            dialog_tips!!.findViewById<LinearLayout>(R.id.linear_no_data).visibility = View.GONE
        }
        // couponList is the same list as info.coupon, so the adapter position indexes both
        // consistently.
        val couponAdapter = CouponAdapter(this, couponList)
        dialog_tips!!.findViewById<RecyclerView>(R.id.recycler_coupon_use).adapter = couponAdapter
        couponAdapter.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                coupon_id = couponList[position].id.toString()
                coupon_price = info!!.coupon[position].coupon_price.toDouble()
                // Example: total 30, coupon_price 40, deduction off. This gives 30 - 40 = -10,
                // which the next line clamps to 0.0 and shows as "0.00".
                all_price = if (!dikou) {
                    total - coupon_price - info!!.dikou_price.toDouble()
                } else {
                    total - coupon_price
                }
                if (all_price < 0) all_price = 0.0
                val format = DecimalFormat("0.00")
                findViewById<TextView>(R.id.text_buy_total).text = format.format(all_price)
                // Shows the raw Double in the label, for example "-¥5.0", while the total uses two
                // decimals.
                findViewById<TextView>(R.id.text_pay_coupon).text = "-¥$coupon_price"
                findViewById<TextView>(R.id.text_pay_coupon).setTextColor(resources.getColor(R.color.orange))
                dialog_tips!!.dismiss()
            }

            override fun onLongClick(position: Int) {

            }
        })
        // Closing clears the coupon choice, recomputes the total with only the deduction state,
        // and restores the grey label that shows the number of coupons.
        dialog_tips!!.findViewById<TextView>(R.id.text_coupon_close).setOnClickListener{
            dialog_tips!!.dismiss()
            coupon_price = 0.0
            all_price = total
            coupon_id = ""
            all_price = if (!dikou){
                total - coupon_price - info!!.dikou_price.toDouble()
            } else {
                total - coupon_price
            }
            if (all_price < 0) all_price = 0.0
            findViewById<TextView>(R.id.text_pay_coupon).text = "有${info!!.coupon.size}张可用"
            val format = DecimalFormat("0.00")
            findViewById<TextView>(R.id.text_buy_total).text = format.format(all_price)
            findViewById<TextView>(R.id.text_pay_coupon).setTextColor(Color.parseColor("#929292"))
        }

    }

}
