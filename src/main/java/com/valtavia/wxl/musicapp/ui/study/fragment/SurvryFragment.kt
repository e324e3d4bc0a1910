/*
 * Shows a study summary of three counters and a course list, fetched by one token-carrying POST
 * whose reply reaches handler under XUAN_LIST_CODE. onResume calls loadData, which acts only while
 * the fragment is prepared and visible. loadData rebuilds the list adapter around collectList and
 * sends the request with a loading dialog shown, and handler dismisses that dialog. handler
 * switches between the no-network, no-data and list views depending on an empty reply, the reply
 * code and the list size. A matching token error clears stored credentials, opens CodeActivity and
 * calls AppManager's finishAllActivity. Tapping the no-network view sends the request again.
 */
package com.valtavia.wxl.musicapp.ui.study.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import com.evsaria.forum.ui.listener.ItemClickListener
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Config
import com.valtavia.wxl.musicapp.base.ProV4Fragment
import com.valtavia.wxl.musicapp.base.Share
import com.valtavia.wxl.musicapp.info.SurvryInfo
import com.valtavia.wxl.musicapp.ui.login.CodeActivity
import com.valtavia.wxl.musicapp.ui.main.activity.CourseDetailActivity
import com.valtavia.wxl.musicapp.ui.study.adapter.SurveyAdapter
import com.wt.weiutils.utils.AppManager
import com.wt.weiutils.utils.HttpUtil
import kotlinx.android.synthetic.main.fragment_study_survey.view.*
import org.json.JSONObject

class SurvryFragment : ProV4Fragment() {
    var rootView: View? = null
    var adapter: SurveyAdapter? = null
    var status = 0 //状态
    /**
     * The click listener reads each item's status and course_id from this list by the clicked
     * position, so clicks rely on its order matching the rows the adapter shows.
     */
    var collectList: ArrayList<SurvryInfo.LowBean.ListBean> = arrayListOf()
    var page = 1
    override fun handler(msg: Message) {
        val res = msg.obj as String
        when (msg.what) {
            Config.XUAN_LIST_CODE -> {
                loadingDialog!!.dismiss()
                // An empty reply string is treated as a network failure. The list is hidden, and
                // the no-network view also acts as the retry button.
                if (res == "") {//网络异常
                    if (view!!.linear_no_internet != null) {
                        view!!.linear_no_internet.visibility = View.VISIBLE
                    }
                    if (view!!.recycler_message != null) {
                        view!!.recycler_message.visibility = View.GONE
                    }
                } else {
                    if (view!!.linear_no_internet != null) {
                        view!!.linear_no_internet.visibility = View.GONE
                    }
                    if (view!!.recycler_message != null) {
                        view!!.recycler_message.visibility = View.VISIBLE
                    }
                    val json = JSONObject(res)
                    if (json.optInt("code") == 200) {
                        val data = json.optString("data")
                        // The "data" field is parsed into SurvryInfo: top supplies the three
                        // counter texts and low.list the rows for the adapter.
                        val entity = gson!!.fromJson(data, SurvryInfo::class.java)
                        if (view!!.text_today != null) {
                            view!!.text_today.text = entity.top.today
                        }
                        if (view!!.text_day != null) {
                            view!!.text_day.text = entity.top.day
                        }
                        if (view!!.text_add_up != null) {
                            view!!.text_add_up.text = entity.top.add_up
                        }
                        adapter!!.updateDataClear(entity.low.list)
                        // An empty list swaps the list for the no-data placeholder. Otherwise the
                        // placeholder is hidden again, so it does not linger after an earlier
                        // empty result.
                        if (entity.low.list.size == 0) {
                            if (view!!.linear_no_data != null) {
                                view!!.linear_no_data.visibility = View.VISIBLE
                            }
                            if (view!!.recycler_message != null) {
                                view!!.recycler_message.visibility = View.GONE
                            }
                        } else {
                            if (view!!.linear_no_data != null) {
                                view!!.linear_no_data.visibility = View.GONE
                            }
                            if (view!!.recycler_message != null) {
                                view!!.recycler_message.visibility = View.VISIBLE
                            }
                        }
                    } else {
                        // Only this exact system_msg text triggers the logout path. Every other
                        // non-200 reply just shows the no-data view and a toast with "msg".
                        if (json.optString("system_msg") == "token验证失败") {
                            Share.clearUidOrToken(activity!!)
                            activity!!.startActivity(Intent(activity!!, CodeActivity::class.java))
                            AppManager.getInstance().finishAllActivity()
                        }
                        // This also runs after the logout branch, so the toast is shown even while
                        // the login screen is opening.
                        view!!.linear_no_data.visibility = View.VISIBLE
                        view!!.recycler_message.visibility = View.GONE
                        showToastShort(activity!!, json.optString("msg"))
                    }
                }
            }
        }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        isPrepared = true
        // The inflated view is kept and reused. On a later createView it is first detached from
        // its old parent, because a view with a parent cannot be added again, and adding it would
        // throw an IllegalStateException.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_study_survey, null)
        } else {
            (rootView!!.parent as ViewGroup?)?.removeView(rootView)
        }
        return rootView!!
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Retry for the no-network state: it resends the same request and shows the loading dialog
        // again.
        view!!.linear_no_internet.setOnClickListener {
            getOrder()
        }
    }

    /**
     * 初始化列表
     */
    private fun initAdapter() {
        if (view!!.recycler_message != null) {
            view!!.recycler_message.layoutManager = LinearLayoutManager(activity!!)
            adapter = SurveyAdapter(activity!!, collectList, listener)
            view!!.recycler_message.adapter = adapter
            adapter!!.getListener(object : ItemClickListener {
                override fun onItemClick(position: Int) {
                    // A status of "0" shows a toast instead of navigating. Any other value opens
                    // CourseDetailActivity with the item's course_id as the "course_id" extra.
                    if (collectList[position].status == "0") {
                        showToastShort(activity!!, "该课程已经下架");
                    } else {
                        val intent = Intent(activity!!, CourseDetailActivity::class.java)
                        intent.putExtra("course_id", collectList[position].course_id)
                        startActivity(intent)
                    }
                }

                override fun onLongClick(position: Int) {}
            })
        }
    }


    private val listener = View.OnClickListener {
        when (it.id) {
        }
    }

    override fun onResume() {
        super.onResume()
        loadData()
    }

    override fun loadData() {
        // Each visible resume recreates the adapter over collectList and sends a fresh request, so
        // returning to this page always reloads the summary.
        if (isPrepared && isVisable) {
            log("course/study_survey0000000000000000000000");
            initAdapter()
            getOrder()

        }
    }

    /**
     * 拉取数据
     *
     */
    private fun getOrder() {
        val json = JSONObject()
        json.put("token", Share.getToken(activity!!))
        HttpUtil.getInstance().postJson(Config.XUAN_LIST_URL, json.toString(), Config.XUAN_LIST_CODE, "", handler)
        // The dialog is shown here and dismissed only in handler's XUAN_LIST_CODE branch, whether
        // the reply is empty, an error or data.
        loadingDialog!!.show()
    }

}
