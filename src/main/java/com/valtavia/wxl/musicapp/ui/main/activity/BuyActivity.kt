/*
 * Runs a course checkout screen: it loads settlement details for one course, lets the user toggle
 * a fixed deduction and pick a coupon, recomputes the payable total and confirms the order on the
 * server. initData reads the course and any existing order from the intent and calls getOrder. Its
 * reply reaches handler under the settlement code and fills info and total. The deduction toggle
 * and the coupon dialog both read info and total and write all_price and the total label, so they
 * rely on that reply having arrived. Submitting calls postCreate, and a 200 or 203 reply under the
 * order-confirm code opens BuySuccessActivity and finishes this screen.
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
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evsaria.forum.ui.listener.ItemClickListener
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Config
import com.valtavia.wxl.musicapp.base.ProActivity
import com.valtavia.wxl.musicapp.base.Share
import com.valtavia.wxl.musicapp.info.SettlementInfo
import com.valtavia.wxl.musicapp.ui.user.adapter.CouponAdapter
import com.valtavia.wxl.musicapp.wxutil.WXPay
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.ImageUtil
import java.text.DecimalFormat
import kotlinx.android.synthetic.main.ui_buy.*
import org.json.JSONObject

/**
 * Both network requests answer through the overridden handler, which tells them apart by msg.what.
 */
class BuyActivity:ProActivity() {

    var wxPay: WXPay? = null

    /**
     * Parsed settlement reply. It stays null until the first successful load, and the click
     * handlers dereference it with !!.
     */
    var info:SettlementInfo? = null

    var course_id = 0

    /**
     * Course price parsed from the settlement reply. Every recalculation starts again from it, not
     * from all_price.
     */
    var total = 0.00

    /**
     * Payable amount after the deduction and coupon. The coupon dialog clamps it at 0, but the
     * deduction toggle only clamps the label.
     */
    var all_price = 0.00

    var order_number = ""

    var coupon_price = 0.00

    var pay_price = ""

    /**
     * Inverted flag: true means the deduction is not applied, and false means it is subtracted.
     */
    var dikou = true

    /**
     * Status "2" means an existing order is reopened, so its order_number and order_id are read
     * from the intent.
     */
    var status = ""

    var order_id = ""

    /**
     * Empty while the deduction is off. Otherwise it holds info.dikou_price, which postCreate
     * sends as is.
     */
    var dikou_price = ""

    var pay_type = ""

    /**
     * Empty when no coupon is chosen. It is sent as an empty string rather than left out.
     */
    var coupon_id = ""

    /**
     * Shared by the pay-type and coupon dialogs. Each opening replaces it, so dismiss acts on the
     * most recently opened dialog.
     */
    private var dialog_tips: Dialog? = null

    override fun setContentView(): Int {
        return R.layout.ui_buy
    }

    override fun initView() {

    }

    override fun initData() {
        titleBar!!.title = "课程购买"
        setStatusBar(R.color.green)

        wxPay = WXPay(this)

        titleBar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.green))

        course_id = intent.getIntExtra("course_id",0)

        // A missing extra becomes the text "null" through toString, which never equals "2", so
        // order_id stays empty.
        status = intent.getStringExtra("status").toString()

        if(status == "2"){
            order_number = intent.getStringExtra("order_number").toString()
            order_id = intent.getStringExtra("order_id").toString()
        }

        // The first load. Tapping the no-network layout repeats it after a failed reply.
        getOrder()

        linear_no_internet.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                getOrder()
            }

        })

    }

    override fun initListener() {
        relative_pay_type.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                dialogTips()
            }

        })

        linear_settle_mai.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if (dikou) {
                    dikou = false
                    image_dikou.setImageResource(R.drawable.check_yes)
                    // Example: total 100, dikou_price 10, coupon_price 20 gives all_price 70,
                    // shown as "70.00".
                    all_price = total -info!!.dikou_price.toDouble()-coupon_price
                    dikou_price = info!!.dikou_price
                    // The label shows 0.00 when the deduction covers the whole price or the result
                    // is negative, but all_price keeps the raw value.
                    if(info!!.dikou_price.toDouble() >= total || all_price < 0){
                        text_buy_total.text = "0.00"
                    }else{
                        val df = DecimalFormat("0.00")
                        text_buy_total.text = df.format(all_price).toString()
                    }


                } else {
                    dikou_price = ""
                    dikou = true
                    image_dikou.setImageResource(R.drawable.check_not)
                    // Switching the deduction off keeps any chosen coupon: total 100 minus coupon
                    // 20 gives 80.
                    all_price = total - coupon_price
                    val df = DecimalFormat("0.00")
                    text_buy_total.text = df.format(all_price).toString()
                }
            }

        })

        text_buy_submit.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                postCreate()
            }

        })
        relative_pay_coupon.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                dialog_coupon()
            }

        })
    }

    /**
     * The request body has course_id, coupon_id, dikou_price and token, plus order_id only when
     * one is known. The reply comes back under ORDER_SURE_CODE.
     */
    private fun postCreate() {
        val json = JSONObject()
        json.put("course_id",course_id)
        json.put("coupon_id",coupon_id)
        if(order_id != ""){
            json.put("order_id",order_id)
        }
        json.put("dikou_price",dikou_price)
        json.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.ORDER_SURE_URL,json.toString(),Config.ORDER_SURE_CODE,"",handler)
        loadingDialog!!.show()
    }

    override fun handler(msg: Message) {
        // Both requests deliver a String. An empty string is treated as a failed request.
        val data = msg.obj as String
        if(msg.what == Config.SETTLEMENT_DETAIL_CODE){
            loadingDialog!!.dismiss()
            // Any non-empty reply shows the content and hides the no-network layout, even when the
            // code is not 200.
            if(data != "") {
                    val json = JSONObject(data)
                    if (json.optInt("code") == 200) {
                        val data_value = json.optString("data")
                        info = gson!!.fromJson(data_value, SettlementInfo::class.java)
                        ImageUtil.getInstance()
                            .loadCustRoundCircleImage(
                                this,
                                image_buy_icon,
                                info!!.course.icon_path,
                                0
                            )
                        // The price text is parsed to Double here. Later arithmetic uses this
                        // value, while the label shows the raw server text.
                        total = info!!.course.price.toDouble()
                        text_buy_title.text = info!!.course.title
                        text_buy_content.text = info!!.course.brief
                        text_buy_price.text = "¥  ${info!!.course.price}"

                        // The script runs on page load and stretches every img in the course notes
                        // to full width with proportional height.
                        webView.loadDataWithBaseURL(
                            "http://webhost.net",
                            "<script type='text/javascript'> window.onload = function(){var \$img = document.getElementsByTagName('img');for(var p in  \$img){" +
                                    "\$img[p].style.width = '100%'; \$img[p].style.height ='auto'}}</script>" + info!!.know,
                            "text/html",
                            "UTF-8",
                            null
                        )
                        text_pay_xianjin.text = "¥${info!!.dikou_price}"
                        // Shows how many coupons exist. The coupon dialog restores this text when
                        // the coupon is cleared.
                        text_pay_coupon.text = "有${info!!.coupon.size}张可用"
                        val df = DecimalFormat("0.00")

                        //设置位数
                        text_buy_total.text = df.format(total).toString()
                    }
                scroll.visibility = View.VISIBLE
                linear_no_internet.visibility = View.GONE

            }else{
                scroll.visibility = View.GONE
                linear_no_internet.visibility = View.VISIBLE
            }

        }else if(msg.what == Config.ORDER_SURE_CODE){
            loadingDialog!!.dismiss()
            if(data != ""){
                val json = JSONObject(data)
                val code = json.optInt("code")
                if(code==200){
                    // Code 200 carries the new order under "data". Code 203 carries an existing
                    // one under "order". Both lead to the same success screen.
                    val data = json.optJSONObject("data")
                    order_number = data!!.optString("order_number")
                    pay_price = data.optString("pay_price")
                    order_id = data.optString("id")
                    val intent = Intent(this, BuySuccessActivity::class.java)
                    intent.putExtra("order_number",order_number)
                    intent.putExtra("order_id",order_id)
                    intent.putExtra("course_id",course_id)
                    intent.putExtra("icon_path",info!!.course.icon_path)
                    intent.putExtra("price",info!!.course.price)
                    intent.putExtra("brief",info!!.course.brief)
                    intent.putExtra("title",info!!.course.title)
                    // The success screen gets the total as it is shown on screen, so it matches
                    // the rounded, clamped label rather than all_price.
                    intent.putExtra("total",text_buy_total.text.toString())
                    startActivity(intent)
                    // Finishing removes the checkout from the back stack, so going back skips it.
                    finish()

                }else if(code==203){
                    val data = json.optJSONObject("order")
                    order_number = data!!.optString("order_number")
                    order_id = data.optString("id")
                    val intent = Intent(this, BuySuccessActivity::class.java)
                    intent.putExtra("order_number",order_number)
                    intent.putExtra("order_id",order_id)
                    intent.putExtra("course_id",course_id)
                    intent.putExtra("icon_path",info!!.course.icon_path)
                    intent.putExtra("price",info!!.course.price)
                    intent.putExtra("brief",info!!.course.brief)
                    intent.putExtra("title",info!!.course.title)
                    intent.putExtra("total",text_buy_total.text.toString())
                    startActivity(intent)
                    finish()
                }else{
                    // Any other code shows the server's msg text and keeps the user on this
                    // screen.
                    val msg = json.getString("msg")
                    showToastShort(msg)
                }
            }

        }
    }


    private fun getOrder(){
        val json = JSONObject()
        json.put("course_id",course_id)
        // order_id is empty unless status was "2" in the intent.
        json.put("order_id",order_id)
        json.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.SETTLEMENT_DETAIL_URL,json.toString(),Config.SETTLEMENT_DETAIL_CODE,"",handler)
        loadingDialog!!.show()
    }

    private fun dialogTips() {
        val inflater = this.layoutInflater
        val dialog = inflater.inflate(R.layout.dialog_pay_type, null)


        // Uses the inputDialog style. The coupon dialog below is built with the default theme.
        dialog_tips = AlertDialog.Builder(this, R.style.inputDialog).create()
        dialog_tips!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        // The dialog is shown before its content and window attributes are set, and the width then
        // becomes the full display width.
        dialog_tips!!.show()
        dialog_tips!!.setContentView(dialog)
        dialog_tips!!.setCanceledOnTouchOutside(true)
        val windowManager = windowManager
        val display = windowManager.defaultDisplay//获取屏幕宽、高用
        val dialogWindow = dialog_tips!!.window!!
        val lp = dialogWindow.attributes
        lp.width = display.width//设置宽度
        lp.y = display.height //设置Dialog距离底部的距离
        dialog_tips!!.window!!.attributes = lp


        dialog.findViewById<LinearLayout>(R.id.linear_pay_wei).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if(!isWeixinAvilible(this@BuyActivity)){
                    showToastShort("请先安装微信")
                    return
                }
                // pay_type is only stored here. postCreate does not include it in the request.
                pay_type = "2"
                text_pay_type.text = "微信"
                dialog_tips!!.dismiss()
            }

        })

        // Each option checks its app first. If the app is missing, a toast appears and the dialog
        // stays open with pay_type unchanged.
        dialog.findViewById<LinearLayout>(R.id.linear_pay_ali).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                if(!isAliPayInstalled(this@BuyActivity)){
                    showToastShort("请先安装支付宝")
                    return
                }
                pay_type = "1"
                text_pay_type.text = "支付宝"
                dialog_tips!!.dismiss()
            }

        })


        dialog.findViewById<ImageView>(R.id.image_pay_close).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                dialog_tips!!.dismiss()
            }

        })
    }

    /**
     * Returns true when some installed activity can handle the fixed URI scheme for ACTION_VIEW,
     * as reported by resolveActivity.
     */
    fun isAliPayInstalled(context: Context): Boolean {
        val uri = Uri.parse("alipays://platformapi/startApp")
        val intent = Intent(Intent.ACTION_VIEW, uri)
        val componentName = intent.resolveActivity(context.packageManager)
        return componentName != null
    }

    /**
     * Linear scan of all installed packages for one fixed package name. It returns on the first
     * match and returns false for an empty list.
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

    /**
     * Reuses dialog_tips, so it replaces the reference to any open pay-type dialog.
     */
    private fun dialog_coupon(){
        val inflater = this.layoutInflater
        val dialog = inflater.inflate(R.layout.dialog_coupon_user, null)

        dialog_tips = AlertDialog.Builder(this).create()
        dialog_tips!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog_tips!!.show()
        dialog_tips!!.setContentView(dialog)
        dialog_tips!!.setCanceledOnTouchOutside(true)
        val windowManager = windowManager
        val display = windowManager.defaultDisplay//获取屏幕宽、高用
        val dialogWindow = dialog_tips!!.window!!
        val lp = dialogWindow.attributes
        lp.width = display.width//设置宽度
        lp.y = display.height //设置Dialog距离底部的距离
        dialog_tips!!.window!!.attributes = lp
        dialog_tips!!.findViewById<RecyclerView>(R.id.recycler_coupon_use).setHasFixedSize(true)
        val mLayoutManager = LinearLayoutManager(this)
        dialog_tips!!.findViewById<RecyclerView>(R.id.recycler_coupon_use).layoutManager = mLayoutManager

        val arrayList = info!!.coupon
        //代表没有内容布局显示出
        if(arrayList.size == 0 ){
            dialog_tips!!.findViewById<RecyclerView>(R.id.recycler_coupon_use).visibility = View.GONE
            dialog_tips!!.findViewById<LinearLayout>(R.id.linear_no_data).visibility = View.VISIBLE
        }else{
            dialog_tips!!.findViewById<RecyclerView>(R.id.recycler_coupon_use).visibility = View.VISIBLE
            dialog_tips!!.findViewById<LinearLayout>(R.id.linear_no_data).visibility = View.GONE
        }

        val adapter = CouponAdapter(this,arrayList)
        dialog_tips!!.findViewById<RecyclerView>(R.id.recycler_coupon_use).adapter = adapter
        adapter.getListener(object :ItemClickListener{
            override fun onItemClick(position: Int) {
                //获取点击的条目的id
                 coupon_id = arrayList[position].id.toString()
                 coupon_price = info!!.coupon.get(position).coupon_price.toDouble()
                // The deduction is subtracted only while dikou is false. Example: total 50, coupon
                // 30, deduction 30 gives -10, which is clamped to 0.00.
                if(!dikou){
                    all_price = total-coupon_price-info!!.dikou_price.toDouble()
                }else{
                    all_price = total-coupon_price
                }

                if(all_price < 0){
                    all_price = 0.00
                }

                val df = DecimalFormat("0.00")
                text_buy_total.text = df.format(all_price).toString()
                // Plain Double-to-String concatenation without DecimalFormat, so 20 shows as
                // "-¥20.0".
                text_pay_coupon.text = "-¥"+coupon_price

                text_pay_coupon.setTextColor(resources.getColor(R.color.orange))
                dialog_tips!!.dismiss()
            }

            override fun onLongClick(position: Int) {

            }

        })



        // The close button also clears the coupon: it resets coupon_id and coupon_price,
        // recomputes the total with only the deduction, and restores the count text and grey
        // color.
        dialog_tips!!.findViewById<TextView>(R.id.text_coupon_close).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                dialog_tips!!.dismiss()
                coupon_price = 0.00
                // Immediately overwritten by the branch below. The final value depends only on
                // dikou.
                all_price = total
                coupon_id = ""
                if(!dikou){
                    all_price = total-coupon_price-info!!.dikou_price.toDouble()
                }else{
                    all_price = total-coupon_price
                }

                if(all_price < 0){
                    all_price = 0.00
                }

                text_pay_coupon.text = "有${info!!.coupon.size}张可用"
                val df = DecimalFormat("0.00")
                text_buy_total.text = df.format(all_price).toString()
                text_pay_coupon.setTextColor(Color.parseColor("#929292"))
            }

        })


    }




}
