package com.valtavia.wxl.musicapp.ui.main.activity

import android.app.AlertDialog
import android.content.Intent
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
import com.valtavia.wxl.musicapp.info.MessageInfo
import com.valtavia.wxl.musicapp.info.QuestionInfo
import com.valtavia.wxl.musicapp.info.SuccessInfo
import com.valtavia.wxl.musicapp.ui.main.adapter.QuestionJianBoxesAdapter
import com.valtavia.wxl.musicapp.ui.main.adapter.QuestionJianTianAdapter
import com.valtavia.wxl.musicapp.ui.main.adapter.SuccessAdapter
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.ImageUtil
import kotlinx.android.synthetic.main.layout_topic.*
import kotlinx.android.synthetic.main.ui_question_jian.*
import org.json.JSONArray
import org.json.JSONObject
import java.util.Collections

/**
 * 跳关等级测试: the level test of a course (type 3), its topics one at a time: boxes to fill in (1),
 * items to put in order (4, 排), to pick (5, 多) and keys (6, 键), chosen in a dialog and shown in the
 * answer row (QuestionJianTianAdapter; a tap on it opens the dialog again). The answers are sent
 * together at the end (/topic/set_level_test); the lessons the result opened are listed, and the
 * report (TextAnswerActivity) follows.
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
    var adapter: QuestionJianBoxesAdapter? = null
    var arrayList_zu = ArrayList<MessageInfo>()         // the items offered by a 排/多/键 topic
    var array_title = ArrayList<MessageInfo>()          // the answer chosen from them
    var arrayList_tian = ArrayList<QuestionInfo.ListBean>()  // the answer row
    var adapter_tian: QuestionJianTianAdapter? = null
    var answers = JSONArray()                           // {topic_id, answer} of each topic answered
    var info: SuccessInfo? = null
    var mMediaPlayer = MediaPlayer()
    var start_time = 0L                                 // when the topics came (ms)
    var dialog_tips: AlertDialog? = null

    override fun setContentView(): Int = R.layout.ui_question_jian

    override fun initView() {
        recycler_question.layoutManager = LinearLayoutManager(this)
        recycler_title.layoutManager = LinearLayoutManager(this)
        recycler_success.layoutManager = LinearLayoutManager(this)
    }

    override fun initData() {
        titleBar!!.title = "跳关等级测试"
        titleBar!!.setLeftIcon(R.drawable.back)
        // getStringExtra gives null when the extra is missing, and toString() then turns it into
        // the text "null".
        course_id = intent.getStringExtra("course_id").toString()
        type = intent.getIntExtra("type", 3)
        getInfo()
    }

    override fun initListener() {
        image_yinxiao.setOnClickListener {
            // The previous player is released and a new one made on each tap, so a second tap
            // starts the clip over instead of playing two at once.
            mMediaPlayer.release()
            mMediaPlayer = MediaPlayer()
            mMediaPlayer.setDataSource(info_2!!.audio)
            mMediaPlayer.setOnPreparedListener { it.start() }
            // prepareAsync returns at once; the clip plays when the prepared listener above fires.
            mMediaPlayer.prepareAsync()
        }
        btn_question_next.setOnClickListener {
            // Checked again here; an unanswered topic only gets a toast, and nothing is recorded.
            if (answered()) {
                val answer = JSONObject()
                answer.put("topic_id", info_2!!.id)
                answer.put("answer", JSONArray(answer()))
                // Each topic's answer is stored before position moves on, so answers keeps the
                // order the topics were shown in.
                answers.put(answer)
                position++
                if (position < arrayList.size) {
                    // initAdapter must come before showTopic, which fills the new adapters it
                    // creates.
                    initAdapter()
                    showTopic()
                } else {
                    // After the last topic the stored answers are sent together; the result reply
                    // replaces the topics.
                    postAnswer()
                }
            } else {
                showToastShort("请先完成作答")
            }
        }
        text_question_zu.setOnClickListener { dialogZu() }
        btn_success.setOnClickListener {
            val intent = Intent(this, TextAnswerActivity::class.java)
            intent.putExtra("level_test_id", info!!.level_test_id.toString())
            startActivity(intent)
            // finish() keeps back navigation from returning to a test already sent.
            finish()
        }
    }

    /** A tap on the answer row opens the chooser again. */
    override fun onClick(v: View) {
        dialogZu()
    }

    fun getInfo() {
        val json = JSONObject()
        json.put("course_id", course_id)
        json.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.GET_LEVEL_TEST_URL, json.toString(), Config.LEVEL_TEST_CODE, "", handler)
        loadingDialog!!.show()
    }

    override fun handler(msg: Message) {
        val str = msg.obj as String
        // get_level_test and set_level_test both answer with LEVEL_TEST_CODE; the test's topics are
        // the reply that comes while level_test_id is still ""
        if (msg.what == Config.LEVEL_TEST_CODE) {
            loadingDialog!!.dismiss()
            // An empty reply is taken as a failed connection.
            if (str == "") {
                showToastShort("网络连接失败，请检查网络")
                return
            }
            val json = JSONObject(str)
            if (json.optInt("code") != 200) {
                showToastShort(json.optString("msg"))
            } else if (level_test_id == "") {
                // The !! throws if a code-200 reply carries no data object.
                val data = json.optJSONObject("data")!!
                level_test_id = data.optString("level_test_id")
                arrayList = gson!!.fromJson(data.optString("list"), object : TypeToken<ArrayList<QuestionInfo>>() {}.type)
                position = 0
                // Timing starts when the topics arrive, so the time spent loading them is not
                // counted.
                start_time = System.currentTimeMillis()
                // An empty list leaves the screen with no topic shown.
                if (arrayList.size > 0) {
                    initAdapter()
                    showTopic()
                }
            } else {
                info = gson!!.fromJson(json.optString("data"), SuccessInfo::class.java)
                scroll.visibility = View.GONE
                btn_question_next.visibility = View.GONE
                linear_success.visibility = View.VISIBLE
                text_success.text = if (info!!.have_opend == 1) "恭喜您，本次测试解锁了以下课程" else "本次测试没有解锁新的课程"
                // A missing catalog shows as an empty list.
                recycler_success.adapter = SuccessAdapter(this, info!!.this_open_catalog ?: ArrayList())
            }
        }
    }

    /** New adapters over emptied lists, for the next topic. */
    fun initAdapter() {
        arrayList_question.clear()
        adapter = QuestionJianBoxesAdapter(this, arrayList_question, this)
        recycler_question.adapter = adapter
        // A new list, not clear(): the list handed to an earlier chooser is left as it was.
        array_title = ArrayList()
        arrayList_tian.clear()
        adapter_tian = QuestionJianTianAdapter(this, arrayList_tian, this)
        recycler_title.adapter = adapter_tian
        text_question_zu.visibility = View.GONE
        // Releasing here stops the previous topic's audio when the next topic is shown.
        mMediaPlayer.release()
        mMediaPlayer = MediaPlayer()
    }

    /** Shows topic [position]: its stem and what its kind is answered with. */
    private fun showTopic() {
        info_2 = arrayList[position]
        topic_id = info_2!!.topic_type_id
        var text = ""
        image_question.visibility = View.GONE
        for (part in info_2!!.title ?: ArrayList()) {
            // Parts of type 1, and of type 3 unless stype is 2, are joined into the text; every
            // other part goes to the one image view, so the last such part is the one seen.
            if (part.type == 1 || (part.type == 3 && part.stype != 2)) {
                text += part.content
            } else {
                image_question.visibility = View.VISIBLE
                ImageUtil.getInstance().loadRoundCircleImage(this, image_question, part.content, 0, 0)
            }
        }
        text_question.text = text
        val lp = image_yinxiao.layoutParams as LinearLayout.LayoutParams
        // Width 0 hides the audio icon but keeps the row's height; with audio the icon is square.
        lp.width = if (info_2!!.audio.isNullOrEmpty()) 0 else lp.height
        image_yinxiao.layoutParams = lp
        if (topic_id == 1) {
            // One empty string per box; the topic counts as answered only once none is left.
            array_answer = ArrayList(info_2!!.list.map { "" })
            adapter!!.updateDataClear(info_2!!.list)
        } else {
            // the offered items: y their row from the top, course_id their place in the offer
            arrayList_zu = ArrayList()
            // Only the items of the first list are offered.
            for ((i, item) in info_2!!.list[0].list.withIndex()) {
                val info = MessageInfo()
                info.name = item.name
                info.key = item.key
                info.content = item.content
                info.y = i
                info.course_id = i
                arrayList_zu.add(info)
            }
            // With y = i this reverses the offer for 键: items 0, 1, 2 come out as 2, 1, 0.
            if (topic_id == 6) Collections.sort(arrayList_zu, QuestionJianTopicKeyOrder)
            text_question_zu.visibility = View.VISIBLE
            showTitle()
            // The chooser opens at once, so a 排/多/键 topic starts in it.
            dialogZu()
        }
        setNext()
    }

    /** Box [position] now holds [content]. */
    fun setPosition(position: Int, content: String) {
        // This position is a box index and hides the field of the same name.
        array_answer[position] = content
        setNext()
    }

    /** Whether the topic shown has an answer: every box filled, every item placed (排), one picked (多, 键). */
    private fun answered(): Boolean = when (topic_id) {
        1 -> !array_answer.contains("")
        4 -> array_title.size == arrayList_zu.size
        else -> array_title.size > 0
    }

    /** The answer as sent: the boxes' texts, the chosen items' names in order. */
    private fun answer(): ArrayList<String> = if (topic_id == 1) array_answer else ArrayList(array_title.map { it.name })

    private fun setNext() {
        // Grey and not clickable until answered() holds; every change to an answer ends here.
        btn_question_next.setBackgroundResource(if (answered()) R.drawable.btn_login_green else R.drawable.btn_login_grey)
        btn_question_next.isClickable = answered()
    }

    /** Sends every answer with the time spent (/topic/set_level_test); the reply is the result. */
    private fun postAnswer() {
        val json = JSONObject()
        json.put("level_test_id", level_test_id)
        json.put("answer", answers)
        // Whole seconds, truncated: 95 400 ms sends 95.
        json.put("time", ((System.currentTimeMillis() - start_time) / 1000).toInt())
        json.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.SET_LEVEL_TEST_URL, json.toString(), Config.LEVEL_TEST_CODE, "", handler)
        loadingDialog!!.show()
    }

    /** The chooser of a 排/多/键 topic; for 键, the keys chosen before go back among the keys offered. */
    private fun dialogZu() {
        // For 排 and 多 the earlier choices stay in the row; for every other kind they are returned
        // first, so the choice starts over.
        if (topic_id != 4 && topic_id != 5) {
            arrayList_zu.addAll(array_title)
            array_title.clear()
            showTitle()
        }
        // The callback is showTitle, which redraws the answer row and the next button.
        dialog_tips = ZuChooser(this, arrayList_zu, array_title, QuestionJianDuoOrder, QuestionJianKeyOrder,
            QuestionJianStaffOrder, ::QuestionJianPreviousPlace) { showTitle() }.show(topic_id)
    }

    /** The answer row: a box per chosen item, or one empty box. */
    private fun showTitle() {
        val row = QuestionInfo.ListBean()
        row.path = ""
        row.list = ArrayList()
        for (chosen in array_title) {
            val item = QuestionInfo.ListBean.ItemBean()
            item.name = chosen.name
            item.key = chosen.key
            item.content = chosen.content
            item.status = 1
            row.list.add(item)
        }
        // A placeholder box keeps the row tappable when nothing is chosen; a tap opens the
        // chooser.
        if (row.list.isEmpty()) row.list.add(QuestionInfo.ListBean.ItemBean())
        adapter_tian!!.updateDataClear(arrayListOf(row))
        setNext()
    }

    override fun onDestroy() {
        // Released before super, so the audio stops with the screen.
        mMediaPlayer.release()
        super.onDestroy()
    }
}
