/*
 * Shows a course's brief text inside the course detail screen. getOrder posts a JSON request built
 * from the host activity's course id and stored token, tagged with COURSE_DETAIL_CODE, and shows
 * the loading dialog. handler then dismisses the dialog and either fills the brief or shows the
 * no-network panel.
 */
package com.valtavia.wxl.musicapp.ui.main.fragment

import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Config
import com.valtavia.wxl.musicapp.base.ProV4Fragment
import com.valtavia.wxl.musicapp.base.Share
import com.valtavia.wxl.musicapp.ui.main.activity.CourseDetailActivity
import com.wt.weiutils.utils.HttpUtil
import org.json.JSONObject

class BriefFragment : ProV4Fragment() {
    var status = 0
    var page = 1//记录页码

    override fun createView(inflater: LayoutInflater,
                            container: ViewGroup?,
                            savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_brief, container, false)
        // Set here so that loadData, which checks this flag, only sends a request after the layout
        // exists.
        isPrepared = true
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        //点击重新加载
        requireView().findViewById<LinearLayout>(R.id.linear_no_internet).setOnClickListener {
            // Retrying sends the same request again, and handler hides this panel once a non-empty
            // reply arrives.
            getOrder()
        }
    }

    override fun handler(msg: Message) {
        // msg.obj is cast to String before what is checked, so every message sent to this handler
        // must carry a String.
        val json = msg.obj as String
        if (msg.what == Config.COURSE_DETAIL_CODE) {
            loadingDialog!!.dismiss()
            // An empty reply counts as no network, so the retry panel is shown and the brief is
            // hidden.
            if (json != "") {//有网络
                requireView().findViewById<LinearLayout>(R.id.linear_no_internet).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.text_brief).visibility = View.VISIBLE
                val jsonObject = JSONObject(json)
                // Only code 200 fills the brief; any other code shows the server's msg as a toast.
                if (jsonObject.optInt("code") == 200) {
                    val data = jsonObject.optJSONObject("data")
                    requireView().findViewById<TextView>(R.id.text_brief).setText(data!!.getString("brief"))
                } else {
                    showToastShort(activity!!, jsonObject.optString("msg"))
                }
            } else {//无网络
                requireView().findViewById<LinearLayout>(R.id.linear_no_internet).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.text_brief).visibility = View.GONE
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning to the screen fetches the brief again.
        loadData()
    }

    override fun loadData() {
        if (isPrepared && isVisable) {
            getOrder()
        }
    }

    /**
     * 获取课程详情
     */
    private fun getOrder() {
        val jsonObject = JSONObject()
        // The host must be CourseDetailActivity, or this cast throws.
        jsonObject.put("course_id", (activity as CourseDetailActivity).getCourseId().toString())
        jsonObject.put("type", 1)
        jsonObject.put("token", Share.getToken(activity!!))
        HttpUtil.getInstance().postJson(Config.COURSE_DETAIL_URL, jsonObject.toString(), Config.COURSE_DETAIL_CODE, "", handler)
        loadingDialog!!.show()
    }

    private val listener = View.OnClickListener {
        when (it.id) {
        }
    }
}
