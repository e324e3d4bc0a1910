/*
 * Lists invite records of one category, chosen by the type extra from the caller. initView reads
 * type, and initData styles the green title bar, attaches an empty adapter and then calls getInfo.
 * getInfo posts type and token to INVITE_LIST_NEW_URL. handler parses the data array with Gson
 * into InviteInfo items, replaces the adapter's rows and switches between the list, a no-data view
 * and a retry view. Tapping the retry view calls getInfo again.
 */
package com.valtavia.wxl.musicapp.ui.user.activity

import android.os.Message
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Config
import com.valtavia.wxl.musicapp.base.ProActivity
import com.valtavia.wxl.musicapp.base.Share
import com.valtavia.wxl.musicapp.info.InviteInfo
import com.valtavia.wxl.musicapp.ui.user.adapter.InviteAdapter
import com.wt.weiutils.utils.HttpUtil

import org.json.JSONObject

class InviteGuiActivity:ProActivity() {
    var adapter: InviteAdapter?=null
    /**
     * Starts empty and is handed to InviteAdapter; later data reaches the adapter through
     * updateDataClear, not through this field.
     */
    var collectList: ArrayList<InviteInfo> = arrayListOf()
    var type=""
    override fun setContentView(): Int {
        return R.layout.ui_invite_list
    }

    override fun initView() {
        // toString() on a missing extra yields "null", and that text is then sent as the type
        // field.
        type=intent.getStringExtra("type").toString()
    }

    override fun initData() {
        titleBar!!.setTitle("邀请人数")
        setStatusBar(R.color.green)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this,R.color.green))
        // initAdapter must run before getInfo, because handler calls adapter!! when the reply
        // arrives.
        initAdapter()
        getInfo()
    }

    override fun initListener() {
        findViewById<LinearLayout>(R.id.linear_no_internet).setOnClickListener {
            getInfo()
        }
    }

    override fun handler(msg: Message) {
        val response=msg.obj as String
        if (msg.what== Config.INVITE_LIST_NEW_CODE){
            loadingDialog!!.dismiss()
            // An empty reply hides the list and shows the retry view.
            if (response==""){
                findViewById<RecyclerView>(R.id.recycler_coupon).visibility=View.GONE
                findViewById<LinearLayout>(R.id.linear_no_internet).visibility=View.VISIBLE
                return
            }
            // Any non-empty reply hides the retry view, even when code is not 200; in that case
            // the list keeps its previous rows.
            findViewById<RecyclerView>(R.id.recycler_coupon).visibility=View.VISIBLE
            findViewById<LinearLayout>(R.id.linear_no_internet).visibility=View.GONE
            val jsonObject=JSONObject(response)
            if (jsonObject.optInt("code")==200){
                val dataStr=jsonObject.getString("data")
                // The TypeToken keeps the generic element type, so Gson builds InviteInfo objects
                // rather than maps.
                val data: java.util.ArrayList<InviteInfo> = gson!!.fromJson(
                    dataStr,
                    object : TypeToken<ArrayList<InviteInfo?>?>() {}.type
                )
                // With zero items, the no-data view replaces the list. The empty list is still
                // passed to the adapter, which clears the old rows.
                if (data.size>0){
                    findViewById<RecyclerView>(R.id.recycler_coupon).visibility=View.VISIBLE
                    findViewById<LinearLayout>(R.id.linear_no_data).visibility=View.GONE
                }else{
                    findViewById<RecyclerView>(R.id.recycler_coupon).visibility=View.GONE
                    findViewById<LinearLayout>(R.id.linear_no_data).visibility=View.VISIBLE
                }
                adapter!!.updateDataClear(data)
            }
        }

    }

    private fun getInfo() {
        val jsonObject= JSONObject()
        jsonObject.put("type", type)
        jsonObject.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.INVITE_LIST_NEW_URL, jsonObject.toString(),Config.INVITE_LIST_NEW_CODE, "", handler)
        loadingDialog!!.show()
    }

    private fun initAdapter(){
        // If the layout has no recycler_coupon, no adapter is created.
        if (findViewById<RecyclerView>(R.id.recycler_coupon)!=null) {
            collectList.clear()
            findViewById<RecyclerView>(R.id.recycler_coupon).layoutManager = LinearLayoutManager(this)
            adapter = InviteAdapter(this, collectList)
            findViewById<RecyclerView>(R.id.recycler_coupon).adapter = adapter
        }
    }
}
