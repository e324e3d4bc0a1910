package com.valtavia.wxl.musicapp.ui.main.activity

import android.app.AlertDialog
import android.content.Intent
import android.media.MediaPlayer
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evsaria.forum.ui.listener.ItemClickListener
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Config
import com.valtavia.wxl.musicapp.base.ProActivity
import com.valtavia.wxl.musicapp.base.Share
import com.valtavia.wxl.musicapp.download.Constant
import com.valtavia.wxl.musicapp.info.MessageInfo
import com.valtavia.wxl.musicapp.info.QuestionInfo
import com.valtavia.wxl.musicapp.info.VideoFileInfo
import com.valtavia.wxl.musicapp.info.VideoInfo
import com.valtavia.wxl.musicapp.ui.main.adapter.DiaolgPinXuanAdapter
import com.valtavia.wxl.musicapp.ui.main.adapter.QuestionTitleAdapter
import com.valtavia.wxl.musicapp.ui.main.adapter.QuestionXuanAdapter
import com.valtavia.wxl.musicapp.ui.main.adapter.VideoBoxesAdapter
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.ImageUtil
import kotlinx.android.synthetic.main.layout_pin.*
import kotlinx.android.synthetic.main.layout_topic.*
import kotlinx.android.synthetic.main.ui_video.*
import java.util.Timer
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject
import org.salient.artplayer.MediaPlayerManager

/**
 * 视频讲解: a lesson's video, played from its downloaded file where it was left, with the time still
 * to watch counting down while it plays (at 0 the lesson's video counts as studied); then the lesson's
 * practice topics follow below it, one at a time as in 自由练习, and after the last the result
 * (QuestionAnswerActivity). The title bar's right text collects the video.
 */
class VideoActivity : ProActivity() {
    var course_id = ""
    var catalog_id = ""
    /**
     * Sent as the topics' type and passed on to the result. It is 1 unless the intent gives
     * another value.
     */
    var type = 1
    var void_path = ""                                  // the next lesson's video
    var file = ""                                       // the video's file name in Constant.FILE_PATH
    var arrayList_video = ArrayList<VideoInfo>()
    var start = false                                   // playing
    var timer: Timer? = null                            // counts start_time down while playing
    var start_time = 0                                  // seconds still to watch
    var practice_id = ""
    var arrayList = ArrayList<QuestionInfo>()           // the lesson's topics
    var position = 0                                    // the topic shown
    var topic_id = 0                                    // its kind (topic_type_id)
    var info_2: QuestionInfo? = null
    var arrayList_question = ArrayList<QuestionInfo.ListBean>()
    var array_answer = ArrayList<String>()              // the text of each box
    var adapter: VideoBoxesAdapter? = null
    var arrayList_option = ArrayList<QuestionInfo.OptionBean>()  // topic_id 1 = ticked
    var adapter_xuan: QuestionXuanAdapter? = null
    var arrayList_zu = ArrayList<MessageInfo>()         // the items offered by a 排/多/键 topic
    var array_title = ArrayList<MessageInfo>()          // the answer chosen from them
    var adapter_title: QuestionTitleAdapter? = null
    var position_pin = 0                                // the melody part being chosen
    var pin_position = 0
    val array_pin = ArrayList<MessageInfo>()            // the piece chosen for each part
    var height = 0                                      // px height of a piece
    var mMediaPlayer = MediaPlayer()
    var topic_time = 0L                                 // when the topics came (ms)
    var dialog_tips: AlertDialog? = null
    private val open_time = System.currentTimeMillis()  // for the study time sent on leaving

    override fun setContentView(): Int = R.layout.ui_video

    override fun initView() {
        // Every pin piece and every slot in linear_pin_show is drawn at this height.
        height = resources.getDimension(R.dimen.qb_px_168).toInt()
        recycler_question.layoutManager = LinearLayoutManager(this)
        recycler_xuan.layoutManager = LinearLayoutManager(this)
        recycler_title.layoutManager = GridLayoutManager(this, 4)
        recycler_pin.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        initAdapter()
    }

    override fun initData() {
        titleBar!!.title = "视频讲解"
        titleBar!!.setLeftIcon(R.drawable.back)
        // A missing extra is null, and toString turns it into the text "null", not an empty
        // string.
        course_id = intent.getStringExtra("course_id").toString()
        catalog_id = intent.getStringExtra("catalog_id").toString()
        type = intent.getIntExtra("type", 1)
        void_path = intent.getStringExtra("void_path").toString()
        file = intent.getStringExtra("file").toString()
        Video_particulars_play.setUp(Constant.FILE_PATH + file)
        // goes on from where this file was left
        VideoSeekThread(this).start()
        // Both requests go out together, and handler tells their replies apart by code.
        getInfo()
        post(Config.GET_SEE_URL, Config.GET_SEE_CODE)
    }

    override fun initListener() {
        image_video_start.setOnClickListener(VideoStartClickListener(this))
        image_yinxiao.setOnClickListener(VideoAudioClickListener(this))
        btn_question_next.setOnClickListener {
            if (answered()) {
                postAnswer(answer())
            } else {
                showToastShort("请先完成作答")
            }
        }
        btn_question_next1.setOnClickListener {
            // not while the panel moves on to the next part (linear_pin_left off)
            if (array_pin.size > 0 && linear_pin_left.isClickable) {
                // Sends each part's piece id (status) in part order. A slot with no piece chosen
                // sends 0.
                postAnswer(ArrayList(array_pin.map { it.status.toString() }))
            }
        }
        text_question_zu.setOnClickListener { dialogZu() }
    }

    fun getInfo() {
        post(Config.VOID_MAIN_URL, Config.VOID_MAIN_CODE)
        loadingDialog!!.show()
    }

    /** Posts the lesson's ids, [extra] and the token to [url]; the reply comes to handler() as [code]. */
    private fun post(url: String, code: Int, extra: Map<String, Any> = mapOf()) {
        val json = JSONObject()
        json.put("course_id", course_id)
        json.put("catalog_id", catalog_id)
        // put replaces a key that is already present, so extra can override the ids. The token is
        // written last, so extra cannot replace it.
        for ((key, value) in extra) json.put(key, value)
        json.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(url, json.toString(), code, "", handler)
    }

    override fun onRightClick(v: View) {
        post(Config.SET_COLLECTION_URL, Config.SET_COLLECTION_CODE, mapOf("type" to 1))
    }

    override fun handler(msg: Message) {
        val str = msg.obj as String
        if (msg.what == Config.VOID_MAIN_CODE) {
            loadingDialog!!.dismiss()
            // An empty reply string marks a failed request.
            if (str == "") {
                showToastShort("网络连接失败，请检查网络")
                return
            }
            val json = JSONObject(str)
            if (json.optInt("code") == 200) {
                // Only the first video in the list fills the header, the countdown and the collect
                // label.
                arrayList_video = gson!!.fromJson(json.optString("data"), VideoListToken().type)
                if (arrayList_video.size > 0) {
                    text_video_title.text = arrayList_video[0].title
                    text_video_brief.text = arrayList_video[0].brief
                    start_time = arrayList_video[0].void_time
                    text_video_time.text = "还需观看" + start_time + "秒"
                    titleBar!!.rightTitle = if (arrayList_video[0].collection_status == 1) "已收藏" else "收藏"
                }
            } else {
                showToastShort(json.optString("msg"))
            }
        } else if (msg.what == 1234) {
            // VideoProgressTask's tick: arg1 = seconds left
            if (msg.arg1 <= 0) {
                timer?.cancel()
                text_video_time.text = "已看完"
                if (msg.arg1 == 0) post(Config.START_STUDY_URL, Config.START_STUDY_CODE, mapOf("type" to 1))
            } else {
                text_video_time.text = "还需观看" + msg.arg1 + "秒"
            }
        } else if (msg.what == Config.START_STUDY_CODE && str != "") {
            // the video is studied: the lesson's topics follow
            val json = JSONObject(str)
            if (json.optInt("code") == 200) {
                post(Config.START_CHUTI_URL, Config.START_CHUTI_CODE, mapOf("type" to type))
                loadingDialog!!.show()
            } else {
                showToastShort(json.optString("msg"))
            }
        } else if (msg.what == Config.START_CHUTI_CODE || msg.what == Config.TOPIC_ANSWER_CODE) {
            loadingDialog!!.dismiss()
            if (str == "") {
                showToastShort("网络连接失败，请检查网络")
                return
            }
            val json = JSONObject(str)
            if (json.optInt("code") != 200) {
                showToastShort(json.optString("msg"))
            } else if (msg.what == Config.START_CHUTI_CODE) {
                // A 200 reply must carry data, or the !! throws.
                val data = json.optJSONObject("data")!!
                practice_id = data.optString("practice_id")
                arrayList = gson!!.fromJson(data.optString("list"), object : TypeToken<ArrayList<QuestionInfo>>() {}.type)
                // The clock for the result's time starts when the topics arrive.
                position = 0
                topic_time = System.currentTimeMillis()
                // An empty list leaves the topic area hidden.
                if (arrayList.size > 0) {
                    linear_topic.visibility = View.VISIBLE
                    initAdapter()
                    showTopic()
                }
            } else {
                // data must be present in a 200 answer reply, or the !! throws.
                showToastShort(if (json.optJSONObject("data")!!.optInt("status") == 1) "回答正确" else "回答错误")
                // Each reply moves on one topic. Past the last one the result opens.
                position++
                if (position < arrayList.size) {
                    initAdapter()
                    showTopic()
                } else {
                    openResult()
                }
            }
        } else if (msg.what == Config.SET_COLLECTION_CODE && str != "") {
            val json = JSONObject(str)
            if (json.optInt("code") == 200) {
                titleBar!!.rightTitle = if (json.optJSONObject("data")!!.optInt("collection_status") == 1) "已收藏" else "收藏"
            }
            showToastShort(json.optString("msg"))
        }
    }

    /** New adapters over emptied lists, for the next topic. */
    fun initAdapter() {
        // Cleared in place because the new adapter is given this same list.
        arrayList_question.clear()
        adapter = VideoBoxesAdapter(this, arrayList_question, this)
        recycler_question.adapter = adapter
        adapter!!.getListener(VideoBoxesClickListener())
        arrayList_option.clear()
        adapter_xuan = QuestionXuanAdapter(this, arrayList_option)
        recycler_xuan.adapter = adapter_xuan
        adapter_xuan!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                // The option's topic_id is used as its tick flag, toggling between 1 and 0.
                arrayList_option[position].topic_id = if (arrayList_option[position].topic_id == 1) 0 else 1
                adapter_xuan!!.notifyItemChanged(position, "check")
                setNext()
            }

            override fun onLongClick(position: Int) {
            }
        })
        array_title = ArrayList()
        adapter_title = QuestionTitleAdapter(this, array_title, this)
        recycler_title.adapter = adapter_title
        adapter_title!!.getListener(VideoAnswerRowClickListener())
        linear_xuan_pin.visibility = View.GONE
        text_question_zu.visibility = View.GONE
        btn_question_next.visibility = View.VISIBLE
        // The audio player is released and replaced for every topic, so a clip still playing
        // stops.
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
            // Text parts (type 1, and type 3 unless stype is 2) are joined into one string. Every
            // other part loads into the one image_question, so the last such part is the one
            // shown.
            if (part.type == 1 || (part.type == 3 && part.stype != 2)) {
                text += part.content
            } else {
                image_question.visibility = View.VISIBLE
                ImageUtil.getInstance().loadRoundCircleImage(this, image_question, part.content, 0, 0)
            }
        }
        text_question.text = text
        val lp = image_yinxiao.layoutParams as LinearLayout.LayoutParams
        // Width 0 hides the audio button when the topic has no audio. With audio it is made as
        // wide as it is high.
        lp.width = if (info_2!!.audio.isNullOrEmpty()) 0 else lp.height
        image_yinxiao.layoutParams = lp
        if (topic_id == 1) {
            // One empty string per box, so answered() stays false until every box is filled.
            array_answer = ArrayList(info_2!!.list.map { "" })
            adapter!!.updateDataClear(info_2!!.list)
        } else if (topic_id == 2) {
            adapter_xuan!!.updateDataClear(info_2!!.option)
        } else if (topic_id == 3) {
            // Pin topics are sent from btn_question_next1 instead.
            btn_question_next.visibility = View.GONE
            dialogPin()
        } else {
            // the offered items: y their row from the top, course_id their place in the offer
            arrayList_zu = ArrayList()
            // Only the first list entry's items are offered. y and course_id both start as the
            // offer index, so the third item gets 2.
            for ((i, item) in info_2!!.list[0].list.withIndex()) {
                val info = MessageInfo()
                info.name = item.name
                info.key = item.key
                info.content = item.content
                info.y = i
                info.course_id = i
                arrayList_zu.add(info)
            }
            text_question_zu.visibility = View.VISIBLE
            dialogZu()
        }
        setNext()
    }

    /** Box [position] now holds [content]. */
    fun setPosition(position: Int, content: String) {
        // position must be a box index of the topic shown.
        array_answer[position] = content
        setNext()
    }

    /** Whether the topic shown has an answer to send: every box filled, a choice ticked, every item placed (排), one picked (多, 键). */
    private fun answered(): Boolean = when (topic_id) {
        1 -> !array_answer.contains("")
        2 -> arrayList_option.any { it.topic_id == 1 }
        // With 5 items offered, 5 must be chosen.
        4 -> array_title.size == arrayList_zu.size
        else -> array_title.size > 0
    }

    /** The answer as sent: the boxes' texts, the ticked choices' indexes, the chosen items' names in order. */
    private fun answer(): ArrayList<String> = when (topic_id) {
        1 -> array_answer
        // Ticks on the first and third option send "0" and "2".
        2 -> ArrayList(arrayList_option.indices.filter { arrayList_option[it].topic_id == 1 }.map { it.toString() })
        else -> ArrayList(array_title.map { it.name })
    }

    private fun setNext() {
        btn_question_next.setBackgroundResource(if (answered()) R.drawable.btn_login_green else R.drawable.btn_login_grey)
        // Clickability follows answered(), and the click handler checks answered() again.
        btn_question_next.isClickable = answered()
    }

    /** Sends the answer of the topic shown (/topic/topic_answer); the reply moves on. */
    private fun postAnswer(answer: ArrayList<String>) {
        // answer is sent as a JSON array.
        post(Config.TOPIC_ANSWER_URL, Config.TOPIC_ANSWER_CODE, mapOf("practice_id" to practice_id, "topic_id" to info_2!!.id, "answer" to JSONArray(answer)))
        loadingDialog!!.show()
    }

    /** The chooser of a 排/多/键 topic. */
    private fun dialogZu() {
        dialog_tips = ZuChooser(this, arrayList_zu, array_title, VideoDuoOrder, VideoKeyOrder,
            VideoStaffOrder, ::VideoPreviousPlace) { showTitle() }
            .show(topic_id, adapter_title!! to VideoKeysBackOrder)
    }

    private fun showTitle() {
        adapter_title!!.notifyDataSetChanged()
        setNext()
    }

    /** Opens the pin panel at the first part of info_2's melody, with nothing chosen yet. */
    fun dialogPin() {
        linear_xuan_pin.visibility = View.VISIBLE
        // Starts at part 0 with no slots, so array_pin indexes line up with melody parts from 0.
        position_pin = 0
        pin_position = 0
        array_pin.clear()
        // Part 0 gets its heights here. Later parts get theirs when the panel moves to them.
        for (bean in info_2!!.melody[0]) bean.height = height
        val arrayListTitle = Ref.ObjectRef<ArrayList<QuestionInfo.MelodyBean>>()
        // This copy sits in a ref shared by the listener, the threads and the left button, so a
        // list any of them puts in is seen by the others.
        arrayListTitle.element = ArrayList(info_2!!.melody[0])
        val adapterPin = Ref.ObjectRef<DiaolgPinXuanAdapter>()
        adapterPin.element = DiaolgPinXuanAdapter(this, arrayListTitle.element, this)
        recycler_pin.adapter = adapterPin.element
        // A fresh LongRef starts at 0, so the first tap always passes the 500 ms check.
        adapterPin.element.getListener(VideoPinClickListener(this, arrayListTitle, adapterPin, Ref.LongRef()))
        // the previous part: its pieces again, the one chosen (status 1) kept in its slot
        linear_pin_left.setOnClickListener {
            // On part 0 the button does nothing.
            if (position_pin > 0) {
                position_pin--
                pin_position--
                arrayListTitle.element = ArrayList(info_2!!.melody[position_pin])
                adapterPin.element.updateDataClear(arrayListTitle.element)
                showPinData(array_pin, pin_position, position_pin)
                text_title_count.text = "请输入第" + (position_pin + 1) + "部分"
            }
        }
        text_title_count.text = "请输入第1部分"
        btn_question_next1.setBackgroundResource(R.drawable.btn_login_grey)
        // Send stays off until the first piece is chosen.
        btn_question_next1.isClickable = false
        // array_pin is empty here, so this only clears linear_pin_show.
        showPinData(array_pin, pin_position, position_pin)
    }

    /** Draws the pieces chosen so far, one per part (an empty slot keeps its width); [pinPosition] is marked. */
    fun showPinData(list: ArrayList<MessageInfo>, pinPosition: Int, type: Int) {
        linear_pin_show.removeAllViews()
        for (i in 0 until list.size) {
            val image = ImageView(this)
            // Each slot has its own width, and all slots share the one height.
            image.layoutParams = LinearLayout.LayoutParams(list[i].width, height)
            if (i == pinPosition) image.setBackgroundResource(R.drawable.btn_grey_zheng)
            // A slot with an empty answer stays a blank of its width.
            if (!list[i].answer.isNullOrEmpty()) ImageUtil.getInstance().loadRoundCircleImage(this, image, list[i].answer, 0, 1)
            linear_pin_show.addView(image)
        }
    }

    /** All topics answered: the result of the time spent on them. */
    private fun openResult() {
        val intent = Intent(this, QuestionAnswerActivity::class.java)
        intent.putExtra("practice_id", practice_id)
        // Whole seconds since the topics came: 90500 ms gives 90.
        intent.putExtra("time", ((System.currentTimeMillis() - topic_time) / 1000).toInt())
        intent.putExtra("type", type)
        startActivity(intent)
        finish()
    }

    /** Saves how far this file was played ("javaBean", read back by VideoFileSeekRunnable). */
    override fun onPause() {
        super.onPause()
        // The stored list goes through JSON and back so that its entries are read as VideoFileInfo
        // objects.
        val list: ArrayList<VideoFileInfo> = gson!!.fromJson(gson!!.toJson(Share.getDataList<Any>(this, "javaBean")), VideoFileListTypeToken().type)
        // One entry per file name. A file played for the first time gets a new entry.
        val info = list.find { it.video_path == file } ?: VideoFileInfo().also { it.video_path = file; list.add(it) }
        info.video_time = MediaPlayerManager.instance().currentPosition
        Share.setDataList(this, "javaBean", list)
    }

    override fun onDestroy() {
        // Cancelling the timer here schedules no further countdown ticks.
        timer?.cancel()
        mMediaPlayer.release()
        // Whole seconds since the screen opened.
        post(Config.STUDY_TIME_URL, Config.STUDY_TIME_CODE, mapOf("time" to (System.currentTimeMillis() - open_time) / 1000))
        super.onDestroy()
    }
}
