/*
 * Fetches the user's coupons from USER_COUPON_URL each time the screen resumes and lists them
 * vertically, with separate views for a failed request and an empty result. getInfo posts the
 * token and is_use as JSON through HttpUtil, tagged with INVITE_LIST_CODE, and shows the loading
 * dialog. The reply comes back to handler as the message's String obj, and handler hides the
 * dialog and either shows the no-internet view or parses the list into the adapter. onResume
 * builds the adapter before it requests, so the adapter exists when the reply arrives. Tapping any
 * coupon opens MainActivity and closes this screen.
 */
package com.valtavia.wxl.musicapp.ui.user.activity

import android.content.Intent
import android.os.Message
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.evsaria.forum.ui.listener.ItemClickListener
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.musicapp.MainActivity
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Config
import com.valtavia.wxl.musicapp.base.ProActivity
import com.valtavia.wxl.musicapp.base.Share
import com.valtavia.wxl.musicapp.info.CouponInfo
import com.valtavia.wxl.musicapp.ui.user.adapter.CouponAdapter
import com.wt.weiutils.utils.HttpUtil

import kotlinx.android.synthetic.main.ui_coupon.*

import org.json.JSONObject

class CouponActivity : ProActivity(){

    var collectList = ArrayList<CouponInfo>()
    var adapter: CouponAdapter? = null

    override fun handler(msg: Message) {
        // The reply body arrives in msg.obj as a String.
        var obj = msg.obj as String
        if (msg.what == Config.INVITE_LIST_CODE){
            loadingDialog!!.dismiss()
            // An empty reply counts as a network failure, and tapping linear_no_internet sends the
            // request again.
            if (obj == ""){
                recycler_coupon.visibility = View.GONE
                linear_no_internet.visibility = View.VISIBLE

            }else{
                var json = JSONObject(obj)
                var code = json.optInt("code")
                recycler_coupon.visibility = View.VISIBLE
                linear_no_internet.visibility = View.GONE
                // For any other code, the list stays visible with whatever the adapter already
                // holds, and linear_no_data is not changed.
                if (code == 200){
                    var jsonArray = json.optString("data")
                    var typeToken = object : TypeToken<ArrayList<CouponInfo>>(){
                    }.type
                    // The "data" field is parsed as a JSON array string. If it is missing or null,
                    // Gson gives no list, which counts as no coupons.
                    var collect = gson!!.fromJson<ArrayList<CouponInfo>>(jsonArray, typeToken ) ?: ArrayList()
                    adapter!!.updateDataClear(collect)
                    // A reply with an empty array, such as "data":[], shows linear_no_data instead
                    // of the list.
                    if (collect.size == 0){
                        linear_no_data.visibility = View.VISIBLE
                        recycler_coupon.visibility = View.GONE
                    }else{
                        linear_no_data.visibility = View.GONE
                        recycler_coupon.visibility = View.VISIBLE
                    }
                }


            }
        }


    }

    override fun setContentView(): Int {
        return R.layout.ui_coupon
    }

    override fun initView() {
    }

    override fun initListener() {
        linear_no_internet.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                getInfo()
            }
        })


    }

    override fun initData() {
        titleBar!!.setTitle("我的抵扣券")
        setStatusBar(R.color.green)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.green))

    }

    override fun onResume() {
        super.onResume()
        // Each resume creates a new adapter over the cleared list before refetching, so getInfo's
        // reply always fills the adapter that is currently attached.
        initAdapter()
        getInfo()

    }

    private fun getInfo(){
        var jsonObject = JSONObject()
        jsonObject.put("token",Share.getToken(this))
        jsonObject.put("is_use",0)
        HttpUtil.getInstance().postJson(Config.USER_COUPON_URL,
            jsonObject.toString(), Config.INVITE_LIST_CODE,"",handler)
        // Only the INVITE_LIST_CODE branch of handler dismisses this dialog.
        loadingDialog!!.show()
    }

    private  fun initAdapter(){
        // Setup is skipped when the recycler view is null.
        if(recycler_coupon != null){
            collectList.clear()

            recycler_coupon.layoutManager = LinearLayoutManager(this)
            adapter = CouponAdapter(this, collectList)
            recycler_coupon.adapter = adapter
            adapter!!.getListener(object : ItemClickListener {
                override fun onItemClick(position: Int) {

                    var intent = Intent(this@CouponActivity,MainActivity::class.java)
                    startActivity(intent)
                    // Closes this screen, so back navigation from MainActivity does not return to
                    // the coupon list.
                    finish()
                }

                override fun onLongClick(position: Int) {
                }

            })
        }
    }
}
