/*
 * Shows the user's wallet for a chosen month. Each resume rebuilds the list adapter and posts the
 * token and month filter to the wallet endpoint. The reply comes back through handler, which
 * switches between the list and a retry panel, fills the income and month labels, and hands the
 * returned rows to the adapter. The date button sets the month filter and reloads.
 */
package com.valtavia.wxl.musicapp.ui.user.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Message
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evsaria.forum.ui.listener.ItemClickListener
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Config
import com.valtavia.wxl.musicapp.base.ProActivity
import com.valtavia.wxl.musicapp.base.Share
import com.valtavia.wxl.musicapp.info.WalletInf
import com.valtavia.wxl.musicapp.ui.user.adapter.WalletAdapter
import com.wt.weiutils.time.DatePickDialog
import com.wt.weiutils.time.bean.DateType
import com.wt.weiutils.utils.HttpUtil

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.ArrayList

import org.json.JSONObject

class WalletActivity : ProActivity() {
    /**
     * This is the month filter sent as "time". It starts empty, and the date picker sets it to a
     * year-dash-month string in yyyy-MM form.
     */
    var time = ""
    /**
     * This is the list backing the adapter; initAdapter clears it before each rebuild.
     */
    var collectList = ArrayList<WalletInf.DataBean>()
    var adapter: WalletAdapter? = null
    override fun initView() {

    }

    /**
     * initAdapter runs before getInfo so the adapter exists by the time handler calls it. Both run
     * again every time the screen returns to the foreground.
     */
    override fun onResume() {
        super.onResume()
        initAdapter()
        getInfo()
    }

    override fun initData() {
        titleBar!!.setTitle("我的钱包")
        setTranslucentForImageView(true,titleBar!!)
    }

    override fun initListener() {
        findViewById<LinearLayout>(R.id.linear_no_internet).setOnClickListener {
            getInfo()
        }
        findViewById<TextView>(R.id.text_wallet_cash).setOnClickListener {
            val intent = Intent(this, CashActivity::class.java)
            startActivity(intent)
        }
        findViewById<TextView>(R.id.image_team_time).setOnClickListener {
            val dialog = DatePickDialog(this)
            dialog.setYearLimt(5)
            dialog.setTitle("选择日期")
            dialog.setType(DateType.TYPE_YM)
            dialog.setMessageFormat("yyyy-MM")
            dialog.setOnChangeLisener(null)
            dialog.show()
            // The chosen date is formatted into time, and the wallet is then requested again with
            // that filter.
            dialog.setOnSureLisener {
                    date ->
                val sdf = SimpleDateFormat("yyyy-MM")
                time = sdf.format(date)
                dialog.dismiss()
                getInfo()
            }
        }
    }
    @SuppressLint("SetTextI18n")
    override fun handler(msg: Message) {
        val result = msg.obj as String
        when(msg.what){
            Config.WALLET_CODE ->{
                loadingDialog!!.dismiss()
                // An empty result counts as a failed request: the list is hidden and the retry
                // panel appears, and tapping the panel calls getInfo again.
                if(result == ""){
                    findViewById<RecyclerView>(R.id.recycler_message).visibility = View.GONE
                    findViewById<LinearLayout>(R.id.linear_no_internet).visibility = View.VISIBLE
                }else{
                    val jsonObject = JSONObject(result)
                    val code = jsonObject.optInt("code")
                    findViewById<RecyclerView>(R.id.recycler_message).visibility = View.VISIBLE
                    findViewById<LinearLayout>(R.id.linear_no_internet).visibility = View.GONE
                    // Only code 200 fills the screen. Any other code leaves the current rows in
                    // place and shows the server's msg as a toast.
                    if(code == 200){
                        // Income is always shown with two decimals; for example, 12.5 becomes
                        // 12.50.
                        val formatter = DecimalFormat("0.00")
                        // Unlike the opt calls around it, getDouble throws if income is missing or
                        // not numeric.
                        val income = jsonObject.getDouble("income")
                        findViewById<TextView>(R.id.text_income).text = formatter.format(income)
                        // The "data" field is itself an object, which gson parses into WalletInf.
                        // Its rows go to updateDataClear, and its month goes to the month label.
                        val data = jsonObject.optString("data")
                        val info = gson!!.fromJson(data, WalletInf::class.java)
                        adapter!!.updateDataClear(info.data)
                        findViewById<TextView>(R.id.text_time).text = info.month
                    }else{
                        val msg = jsonObject.optString("msg")
                        showToastShort(msg)
                    }
                }
            }
        }
    }
    fun getInfo(){
        val jsonObject = JSONObject()
        jsonObject.put("token", Share.getToken(this))
        jsonObject.put("time",time)
        HttpUtil.getInstance().postJson(Config.WALLET_URL,jsonObject.toString(),Config.WALLET_CODE,"",handler)
        loadingDialog!!.show()
    }
    /**
     * Posts the same token and time body as getInfo, but to XUAN_CAN_URL under XUAN_CAN_CODE.
     */
    private fun getWallet(){
        val jsonObject = JSONObject()
        jsonObject.put("token", Share.getToken(this))
        jsonObject.put("time",time)
        HttpUtil.getInstance().postJson(Config.XUAN_CAN_URL,jsonObject.toString(),Config.XUAN_CAN_CODE,"",handler)
        loadingDialog!!.show()
    }
    private fun initAdapter() {
        // A new layout manager and adapter are installed on each call, only when the layout
        // contains recycler_message.
        if (findViewById<RecyclerView>(R.id.recycler_message) != null) {
            collectList.clear()
            findViewById<RecyclerView>(R.id.recycler_message).layoutManager = LinearLayoutManager(this)
            adapter =
                WalletAdapter(this, collectList)
            findViewById<RecyclerView>(R.id.recycler_message).adapter = adapter
            adapter!!.getListener(object : ItemClickListener {
                override fun onItemClick(position: Int) {

                }

                override fun onLongClick(position: Int) {

                }
            })
        }
    }
    override fun setContentView():Int {
        return R.layout.ui_wallet
    }
}
