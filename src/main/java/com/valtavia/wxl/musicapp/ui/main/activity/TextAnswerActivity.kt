/*
 * Shows a level test report fetched from the server. initData sets up the title bar, reads
 * level_test_id from the launching intent, builds the two-column grid adapter and then sends the
 * request; initAdapter has to run first because handler dereferences adapter with !!. postCreate
 * posts level_test_id and the stored token as JSON, and the reply comes back through handler as a
 * message whose what is LEVEL_OVER_CODE. An empty reply swaps the report for the no-internet
 * panel, and tapping that panel calls postCreate again. A code-200 reply is parsed into LeaveInfo,
 * which fills the list, the summary text and the level image.
 */
package com.valtavia.wxl.musicapp.ui.main.activity

import android.os.Message
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager

import com.evsaria.forum.ui.listener.ItemClickListener
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Config
import com.valtavia.wxl.musicapp.base.ProActivity
import com.valtavia.wxl.musicapp.base.Share
import com.valtavia.wxl.musicapp.info.LeaveInfo
import com.valtavia.wxl.musicapp.ui.main.adapter.TextAnswerAdapter
import com.wt.weiutils.utils.HttpUtil
import kotlinx.android.synthetic.main.ui_text_bao.*

import org.json.JSONObject

class TextAnswerActivity : ProActivity() {

    var collectList: ArrayList<LeaveInfo.ListBean> = arrayListOf()
    var adapter: TextAnswerAdapter? = null
    var level_test_id: String = ""
    var order_id: String = ""
    var course_id: Int = 0

    override fun setContentView(): Int {
        return R.layout.ui_text_bao
    }

    override fun initView() {

    }

    override fun initData() {
        titleBar!!.setLeftIcon(R.drawable.back)
        titleBar!!.setTitle("测试报告")
        titleBar!!.setTitleColor(ContextCompat.getColor(this,R.color.black3))
        setStatusBar(R.color.white)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this,R.color.white))

        // When the extra is absent, getStringExtra returns null and toString() turns it into the
        // text "null", which is then sent as the id.
        level_test_id = intent.getStringExtra("level_test_id").toString()
        initAdapter()
        postCreate()
    }

    override fun initListener() {
        linear_no_internet.setOnClickListener {
            postCreate()
        }
    }

    private fun postCreate(){
        val json = JSONObject()
        json.put("level_test_id", level_test_id)
        json.put("token", Share.getToken(this))
        // The request code given here is the what value that handler matches, which ties the reply
        // to this request.
        HttpUtil.getInstance().postJson(Config.LEVEL_OVER_URL, json.toString(), Config.LEVEL_OVER_CODE, "", handler)
        // The dialog stays up until handler receives a LEVEL_OVER_CODE message, and it is
        // dismissed there whatever the reply holds.
        loadingDialog!!.show()
    }

    override fun handler(msg: Message) {
        // The cast runs before the what check, so every message handled here must carry a String
        // in obj.
        val obj = msg.obj as String
        if (msg.what == Config.LEVEL_OVER_CODE) {
            loadingDialog!!.dismiss()
            // Any non-empty reply shows the scroll view, even one whose code is not 200.
            if (obj != "") {
                scroll.visibility = View.VISIBLE
                linear_no_internet.visibility = View.GONE
                val json = JSONObject(obj)
                val code = json.optInt("code")
                // For codes other than 200 the view is made visible but nothing is filled in, so
                // the previous or empty content remains.
                if (code == 200) {
                    val data = json.optString("data")
                    val bean = gson!!.fromJson(data, LeaveInfo::class.java)
                    adapter!!.updateDataClear(bean.list)
                    // For example, wenan "A" and score 85 give the text "A 85".
                    text_leave_content.text = bean.wenan + " " + bean.score.toString()
                    // Levels 1 to 5 each pick a drawable. Any other level leaves the image
                    // unchanged, but text_leave below still shows the number.
                    if (bean.level == 1) {
                        image_leave.setImageResource(R.drawable.leave1)
                    } else if (bean.level == 2) {
                        image_leave.setImageResource(R.drawable.leave2)
                    } else if (bean.level == 3) {
                        image_leave.setImageResource(R.drawable.leave3)
                    } else if (bean.level == 4) {
                        image_leave.setImageResource(R.drawable.leave4)
                    } else if (bean.level == 5) {
                        image_leave.setImageResource(R.drawable.leave5)
                    }
                    text_leave.text = bean.level.toString()
                }
            } else {
                scroll.visibility = View.GONE
                linear_no_internet.visibility = View.VISIBLE
            }
        }
    }


    /**
     * 初始化
     */
    private fun initAdapter() {
        // The synthetic view can be null if the layout lacks this id; in that case adapter stays
        // null.
        if (recycler_message != null) {
            collectList.clear()
            // Two columns, so entries fill the grid left to right, two per row.
            recycler_message.layoutManager = GridLayoutManager(this, 2)
            adapter = TextAnswerAdapter(this, collectList)
            recycler_message.adapter = adapter
            // Both callbacks are empty, so taps and long presses on items do nothing.
            adapter!!.getListener(object : ItemClickListener {
                override fun onItemClick(position: Int) {

                }

                override fun onLongClick(position: Int) {
                }
            })
        }
    }

}
