/*
 * Lists the user's wrong topics for one course and catalog, with both ids taken from string intent
 * extras. Each onResume rebuilds the adapter over an empty list and posts a request with the ids
 * and the token. The reply arrives in handler under Config.WRONG_TOPIC_CODE. There it fills the
 * adapter and rebuilds arrayList with the topic ids in reply order. Tapping a row opens
 * ErrorActivity with that topic's id, the whole id list as JSON and the tapped position.
 */
package com.valtavia.wxl.musicapp.ui.main.activity

import android.content.Intent
import android.os.Message
import android.view.View
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.evsaria.forum.ui.listener.ItemClickListener
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Config
import com.valtavia.wxl.musicapp.base.ProActivity
import com.valtavia.wxl.musicapp.base.Share
import com.valtavia.wxl.musicapp.info.CollectionInfo
import com.valtavia.wxl.musicapp.ui.study.activity.ErrorActivity
import com.valtavia.wxl.musicapp.ui.study.adapter.ErrorAdapter
import com.wt.weiutils.utils.HttpUtil
import kotlinx.android.synthetic.main.ui_coupon.*
import org.json.JSONObject

class ErrorListActivity : ProActivity() {
    private val listener = View.OnClickListener {
        when (it.getId()) {
        }
    }

    override fun setContentView(): Int {
        return R.layout.ui_coupon
    }

    override fun initView() {

    }

    override fun initData() {
        titleBar!!.title = "错题集"
        setStatusBar(R.color.green)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.green))
        // When either extra is missing its field stays "", and getOrder still sends that empty
        // value.
        if (intent.getStringExtra("course_id") != null) {
            course_id = intent.getStringExtra("course_id")!!
        }
        if (intent.getStringExtra("catalog_id") != null) {
            catalog_id = intent.getStringExtra("catalog_id")!!
        }
    }

    override fun initListener() {

    }

    override fun handler(msg: Message) {
        var str = msg.obj as String
        if (msg.what == Config.WRONG_TOPIC_CODE) {
            loadingDialog!!.dismiss()
            // An empty reply shows linear_no_internet in place of the list.
            if (str == "") {
                linear_no_internet.visibility = View.VISIBLE
                recycler_coupon.visibility = View.GONE
            } else {
                linear_no_internet.visibility = View.GONE
                recycler_coupon.visibility = View.VISIBLE
                var jsonObject = JSONObject(str)
                if (jsonObject.optInt("code") == 200) {
                    var data = jsonObject.optString("data")
                    var list = gson!!.fromJson<ArrayList<CollectionInfo>>(
                        data,
                        object : TypeToken<ArrayList<CollectionInfo>>() {

                        }.type
                    )
                    // Rows come from this call, and arrayList below is rebuilt to follow the same
                    // order.
                    adapter!!.updateDataClear(list)
                    arrayList.clear()
                    // For topics with ids 7, 3 and 9 in the reply, arrayList becomes
                    // ["7","3","9"].
                    for (i in 0 until list.size) {
                        arrayList.add(list.get(i).topic.id.toString())
                    }
                    // A 200 reply with an empty array shows linear_no_data rather than a blank
                    // list.
                    if (list.size == 0) {
                        linear_no_data.visibility = View.VISIBLE
                        recycler_coupon.visibility = View.GONE
                    } else {
                        linear_no_data.visibility = View.GONE
                        recycler_coupon.visibility = View.VISIBLE
                    }
                } else {
                    // For a non-200 code the list is hidden and the server's msg is shown as a
                    // toast.
                    linear_no_data.visibility = View.VISIBLE
                    recycler_coupon.visibility = View.GONE
                    var msg = jsonObject.optString("msg")
                    showToastShort(msg)
                }
            }
        }
    }

    var adapter: ErrorAdapter? = null
    var collectList = ArrayList<CollectionInfo>()
    var course_id = ""
    var catalog_id = ""
    var arrayList = ArrayList<String>()
    /**
     * Runs on every resume, so the list is fetched again whenever the screen returns to the front,
     * for example after ErrorActivity closes.
     */
    override fun onResume() {
        super.onResume()
        initAdapter()
        getOrder()
    }
    private fun initAdapter() {
        // If the synthetic view lookup yields null, no adapter is built and no click handler is
        // attached.
        if (recycler_coupon != null) {
            // Each rebuild starts from an empty list, so rows appear only after handler calls
            // updateDataClear.
            collectList.clear()
            recycler_coupon.setLayoutManager(LinearLayoutManager(this))
            adapter = ErrorAdapter(this, collectList, listener)
            recycler_coupon.setAdapter(adapter)
            adapter!!.getListener(object : ItemClickListener {
                override fun onItemClick(position: Int) {
                    var intent = Intent(this@ErrorListActivity, ErrorActivity::class.java)
                    // position is sent alongside the full id list, and that list was built in the
                    // same reply order the rows came from.
                    intent.putExtra("topic_id", collectList.get(position).topic.id.toString())
                    intent.putExtra("arrayList", gson!!.toJson(arrayList))
                    intent.putExtra("position", position)
                    startActivity(intent)
                }

                override fun onLongClick(position: Int) {

                }
            })
        }
    }

    private fun getOrder() {
        var jsonObject = JSONObject()
        jsonObject.put("catalog_id", catalog_id)
        jsonObject.put("course_id", course_id)
        jsonObject.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(
            Config.WRONG_TOPIC_URL,
            jsonObject.toString(),
            Config.WRONG_TOPIC_CODE,
            "",
            handler
        )
        // Closed in handler when the WRONG_TOPIC_CODE reply arrives, whether the reply is empty or
        // not.
        loadingDialog!!.show()
    }
}
