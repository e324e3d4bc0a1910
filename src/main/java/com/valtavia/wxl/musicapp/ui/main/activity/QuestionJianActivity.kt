package com.valtavia.wxl.musicapp.ui.main.activity

import android.media.MediaPlayer
import android.os.Message
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Config
import com.valtavia.wxl.musicapp.base.ProActivity
import com.valtavia.wxl.musicapp.base.Share
import com.valtavia.wxl.musicapp.info.QuestionInfo
import com.valtavia.wxl.musicapp.ui.main.adapter.QuestionJianAdapter
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.ImageUtil
import kotlinx.android.synthetic.main.layout_topic.*
import kotlinx.android.synthetic.main.ui_question_jian.*
import org.json.JSONObject

/**
 * 跳关等级测试: the level test of a course (type 3), its topics one at a time: the stem and a box
 * per answer (QuestionJianAdapter).
 */
class QuestionJianActivity : ProActivity() {
    var course_id = ""
    var type = 3
    var level_test_id = ""                              // "" until get_level_test answers
    var arrayList = ArrayList<QuestionInfo>()           // the test's topics
    var position = 0                                    // the topic shown
    var topic_id = 0                                    // its kind (topic_type_id)
    var info_2: QuestionInfo? = null
    var arrayList_question = ArrayList<QuestionInfo.ListBean>()
    var array_answer = ArrayList<String>()              // the text of each box
    var adapter: QuestionJianAdapter? = null
    var mMediaPlayer = MediaPlayer()

    override fun setContentView(): Int = R.layout.ui_question_jian

    override fun initView() {
        recycler_question.layoutManager = LinearLayoutManager(this)
    }

    override fun initData() {
        titleBar!!.title = "跳关等级测试"
        titleBar!!.setLeftIcon(R.drawable.back)
        course_id = intent.getStringExtra("course_id").toString()
        type = intent.getIntExtra("type", 3)
        getInfo()
    }

    override fun initListener() {
        image_yinxiao.setOnClickListener {
            mMediaPlayer.release()
            mMediaPlayer = MediaPlayer()
            mMediaPlayer.setDataSource(info_2!!.audio)
            mMediaPlayer.setOnPreparedListener { it.start() }
            mMediaPlayer.prepareAsync()
        }
    }

    fun getInfo() {
        val json = JSONObject()
        json.put("course_id", course_id)
        json.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.KUAN_TUI_URL, json.toString(), Config.ZUAN_TUI_CODE, "", handler)
        loadingDialog!!.show()
    }

    override fun handler(msg: Message) {
        val str = msg.obj as String
        // get_level_test and set_level_test both answer with ZUAN_TUI_CODE; the test's topics are
        // the reply that comes while level_test_id is still ""
        if (msg.what == Config.ZUAN_TUI_CODE && level_test_id == "") {
            loadingDialog!!.dismiss()
            if (str == "") {
                showToastShort("网络连接失败，请检查网络")
                return
            }
            val json = JSONObject(str)
            if (json.optInt("code") == 200) {
                val data = json.optJSONObject("data")!!
                level_test_id = data.optString("level_test_id")
                arrayList = gson!!.fromJson(data.optString("list"), object : TypeToken<ArrayList<QuestionInfo>>() {}.type)
                position = 0
                if (arrayList.size > 0) {
                    initAdapter()
                    showTopic()
                }
            } else {
                showToastShort(json.optString("msg"))
            }
        }
    }

    /** A new adapter over the emptied box list, for the next topic. */
    fun initAdapter() {
        arrayList_question.clear()
        adapter = QuestionJianAdapter(this, arrayList_question, this)
        recycler_question.adapter = adapter
    }

    /** Shows topic [position]: its stem and its boxes. */
    private fun showTopic() {
        info_2 = arrayList[position]
        topic_id = info_2!!.topic_type_id
        var text = ""
        image_question.visibility = View.GONE
        for (part in info_2!!.title ?: ArrayList()) {
            if (part.type == 1 || (part.type == 3 && part.stype != 2)) {
                text += part.content
            } else {
                image_question.visibility = View.VISIBLE
                ImageUtil.getInstance().loadRoundCircleImage(this, image_question, part.content, 0, 0)
            }
        }
        text_question.text = text
        val lp = image_yinxiao.layoutParams as LinearLayout.LayoutParams
        lp.width = if (info_2!!.audio.isNullOrEmpty()) 0 else lp.height
        image_yinxiao.layoutParams = lp
        array_answer = ArrayList((info_2!!.list ?: ArrayList()).map { "" })
        adapter!!.updateDataClear(info_2!!.list ?: ArrayList())
    }

    /** Box [position] now holds [content]. */
    fun setPosition(position: Int, content: String) {
        array_answer[position] = content
    }

    override fun onDestroy() {
        mMediaPlayer.release()
        super.onDestroy()
    }
}
