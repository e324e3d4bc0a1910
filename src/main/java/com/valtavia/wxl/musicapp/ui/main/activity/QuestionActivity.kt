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
import com.valtavia.wxl.musicapp.base.BaseAdapter
import com.valtavia.wxl.musicapp.base.Config
import com.valtavia.wxl.musicapp.base.ProActivity
import com.valtavia.wxl.musicapp.base.Share
import com.valtavia.wxl.musicapp.info.MessageInfo
import com.valtavia.wxl.musicapp.info.QuestionInfo
import com.valtavia.wxl.musicapp.ui.main.adapter.DiaolgPinXuanAdapter
import com.valtavia.wxl.musicapp.ui.main.adapter.QuestionBoxesAdapter
import com.valtavia.wxl.musicapp.ui.main.adapter.QuestionTitleAdapter
import com.valtavia.wxl.musicapp.ui.main.adapter.QuestionXuanAdapter
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.ImageUtil
import kotlinx.android.synthetic.main.dialog_content.*
import kotlinx.android.synthetic.main.layout_pin.*
import kotlinx.android.synthetic.main.layout_topic.*
import kotlinx.android.synthetic.main.ui_question.*
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject

/**
 * 自由练习: the practice topics of one lesson (type 1), one at a time, each answered and sent before
 * the next: boxes to fill in (1), choices to tick (2), a melody assembled piece by piece in the pin
 * panel (3), items to put in order (4, 排), items to pick (5, 多) and keys to put on the staff (6, 键).
 * After the last topic the result (QuestionAnswerActivity) opens. QuestionXuanActivity is the same
 * screen for a level, with its own adapter, orders and pin listener.
 */
open class QuestionActivity : ProActivity() {
    var course_id = ""
    var catalog_id = ""
    var type = 1
    var practice_id = ""
    var arrayList = ArrayList<QuestionInfo>()           // the practice's topics
    var position = 0                                    // the topic shown
    var topic_id = 0                                    // its kind (topic_type_id)
    var info_2: QuestionInfo? = null
    var arrayList_question = ArrayList<QuestionInfo.ListBean>()
    var array_answer = ArrayList<String>()              // the text of each box
    var adapter: BaseAdapter<QuestionInfo.ListBean>? = null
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
    var start_time = 0L                                 // when the topics came (ms)
    var dialog_tips: AlertDialog? = null

    protected open val heading = "自由练习"
    protected open val unfinished = "练习还没有完成，确定退出吗？"
    // the orders of 多's picks, of the keys offered, of the notes on the staff and of the keys given back
    protected open val duoOrder: Comparator<MessageInfo> = questionDuoOrder
    protected open val keyOrder: Comparator<MessageInfo> = questionKeyOrder
    protected open val staffOrder: Comparator<MessageInfo> = questionStaffOrder
    protected open val keysBackOrder: Comparator<MessageInfo> = questionKeysBackOrder

    protected open fun newAdapter(): BaseAdapter<QuestionInfo.ListBean> = QuestionBoxesAdapter(this, arrayList_question, this)

    /** 排's "上一个": the place of the item to give back. */
    protected open fun previousPlace(position_zu: Ref.IntRef): () -> Int = QuestionPreviousPlace(position_zu)

    protected open fun pinListener(arrayListTitle: Ref.ObjectRef<ArrayList<QuestionInfo.MelodyBean>>,
                                   adapterPin: Ref.ObjectRef<DiaolgPinXuanAdapter>): ItemClickListener =
        QuestionPinClickListener(this, arrayListTitle, adapterPin, Ref.LongRef())

    override fun setContentView(): Int = R.layout.ui_question

    override fun initView() {
        // getDimension gives a float in pixels, and the fraction is dropped.
        height = resources.getDimension(R.dimen.qb_px_168).toInt()
        recycler_question.layoutManager = LinearLayoutManager(this)
        recycler_xuan.layoutManager = LinearLayoutManager(this)
        // Chosen answers are laid out four per row.
        recycler_title.layoutManager = GridLayoutManager(this, 4)
        recycler_pin.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
    }

    override fun initData() {
        titleBar!!.title = heading
        titleBar!!.setLeftIcon(R.drawable.back)
        // A missing extra becomes the text "null" here, not an empty string, and is sent that way.
        course_id = intent.getStringExtra("course_id").toString()
        catalog_id = intent.getStringExtra("catalog_id").toString()
        type = intent.getIntExtra("type", type)
        getInfo()
    }

    override fun initListener() {
        image_yinxiao.setOnClickListener {
            // Each tap drops the previous player and prepares a fresh one asynchronously, so the
            // UI thread never blocks. Playback starts once preparation is done.
            mMediaPlayer.release()
            mMediaPlayer = MediaPlayer()
            mMediaPlayer.setDataSource(info_2!!.audio)
            mMediaPlayer.setOnPreparedListener { it.start() }
            mMediaPlayer.prepareAsync()
        }
        btn_question_next.setOnClickListener {
            // answered() is checked again at tap time, so an unfinished topic is never sent even
            // while the button takes clicks.
            if (answered()) {
                postAnswer(answer())
            } else {
                showToastShort("请先完成作答")
            }
        }
        btn_question_next1.setOnClickListener {
            // not while the panel moves on to the next part (linear_pin_left off)
            if (array_pin.size > 0 && linear_pin_left.isClickable) {
                // The pieces' status values are sent in part order, one entry per part.
                postAnswer(ArrayList(array_pin.map { it.status.toString() }))
            }
        }
        text_question_zu.setOnClickListener { dialogZu() }
    }

    fun getInfo() {
        val json = JSONObject()
        json.put("course_id", course_id)
        json.put("catalog_id", catalog_id)
        json.put("type", type)
        json.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.START_CHUTI_URL, json.toString(), Config.START_CHUTI_CODE, "", handler)
        // Dismissed in handler when either the topics or an answer reply comes back.
        loadingDialog!!.show()
    }

    override fun handler(msg: Message) {
        // The replies to postTime and exit_out also arrive here, but they match neither code and
        // are ignored.
        val str = msg.obj as String
        if (msg.what == Config.START_CHUTI_CODE || msg.what == Config.TOPIC_ANSWER_CODE) {
            loadingDialog!!.dismiss()
            if (str == "") {
                showToastShort("网络连接失败，请检查网络")
                return
            }
            val json = JSONObject(str)
            // On a refusal, position stays put, so the same topic can be answered and sent again.
            if (json.optInt("code") != 200) {
                showToastShort(json.optString("msg"))
            } else if (msg.what == Config.START_CHUTI_CODE) {
                val data = json.optJSONObject("data")!!
                practice_id = data.optString("practice_id")
                arrayList = gson!!.fromJson(data.optString("list"), object : TypeToken<ArrayList<QuestionInfo>>() {}.type)
                position = 0
                // Time spent is counted from when the topics arrive, not from when the screen
                // opened.
                start_time = System.currentTimeMillis()
                if (arrayList.size > 0) {
                    initAdapter()
                    showTopic()
                }
            } else {
                showToastShort(if (json.optJSONObject("data")!!.optInt("status") == 1) "回答正确" else "回答错误")
                // Any reply with code 200 moves on, whether the answer was right or wrong.
                position++
                if (position < arrayList.size) {
                    initAdapter()
                    showTopic()
                } else {
                    openResult()
                }
            }
        }
    }

    /** New adapters over emptied lists, for the next topic. */
    open fun initAdapter() {
        arrayList_question.clear()
        adapter = newAdapter()
        recycler_question.adapter = adapter
        arrayList_option.clear()
        adapter_xuan = QuestionXuanAdapter(this, arrayList_option)
        recycler_xuan.adapter = adapter_xuan
        adapter_xuan!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                // The option's topic_id doubles as the tick, flipping between 1 and 0 on each tap.
                arrayList_option[position].topic_id = if (arrayList_option[position].topic_id == 1) 0 else 1
                // The payload lets the adapter rebind only the tick of that one row.
                adapter_xuan!!.notifyItemChanged(position, "check")
                setNext()
            }

            override fun onLongClick(position: Int) {
            }
        })
        // A new list rather than a clear, so a list handed to an earlier adapter or chooser is
        // left as it was.
        array_title = ArrayList()
        adapter_title = QuestionTitleAdapter(this, array_title, this)
        recycler_title.adapter = adapter_title
        linear_xuan_pin.visibility = View.GONE
        text_question_zu.visibility = View.GONE
        btn_question_next.visibility = View.VISIBLE
        // Stops any clip of the previous topic before the next one shows.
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
            // Only parts of type 1, and type 3 with stype other than 2, add text. Every other part
            // loads into the same image view, so the last one shown wins.
            if (part.type == 1 || (part.type == 3 && part.stype != 2)) {
                text += part.content
            } else {
                image_question.visibility = View.VISIBLE
                ImageUtil.getInstance().loadRoundCircleImage(this, image_question, part.content, 0, 0)
            }
        }
        text_question.text = text
        val lp = image_yinxiao.layoutParams as LinearLayout.LayoutParams
        // Width 0 hides the speaker when there is no audio. Otherwise the icon becomes a square of
        // its own height.
        lp.width = if (info_2!!.audio.isNullOrEmpty()) 0 else lp.height
        image_yinxiao.layoutParams = lp
        if (topic_id == 1) {
            // One empty string per box. answered() stays false until none is "", e.g. ["a","","c"]
            // is not answered.
            array_answer = ArrayList(info_2!!.list.map { "" })
            adapter!!.updateDataClear(info_2!!.list)
        } else if (topic_id == 2) {
            adapter_xuan!!.updateDataClear(info_2!!.option)
        } else if (topic_id == 3) {
            btn_question_next.visibility = View.GONE
            dialogPin()
        } else {
            // the offered items: y their row from the top, course_id their place in the offer
            arrayList_zu = ArrayList()
            // Kinds 4 to 6 need at least one entry in list, or this throws.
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
        // Runs after the lists are filled, so the button starts grey for an unanswered topic.
        setNext()
    }

    /** Box [position] now holds [content]. */
    fun setPosition(position: Int, content: String) {
        // position must be a box index below info_2's list size.
        array_answer[position] = content
        setNext()
    }

    /** Whether the topic shown has an answer to send: every box filled, a choice ticked, every item placed (排), one picked (多, 键). */
    private fun answered(): Boolean = when (topic_id) {
        1 -> !array_answer.contains("")
        2 -> arrayList_option.any { it.topic_id == 1 }
        // 排 is complete only when every offered item is placed. 多 and 键 need at least one, and
        // kind 3 uses its own button.
        4 -> array_title.size == arrayList_zu.size
        else -> array_title.size > 0
    }

    /** The answer as sent: the boxes' texts, the ticked choices' indexes, the chosen items' names in order. */
    private fun answer(): ArrayList<String> = when (topic_id) {
        1 -> array_answer
        // Indexes of the ticked options as text, e.g. ticks on the first and third give ["0","2"].
        2 -> ArrayList(arrayList_option.indices.filter { arrayList_option[it].topic_id == 1 }.map { it.toString() })
        else -> ArrayList(array_title.map { it.name })
    }

    private fun setNext() {
        btn_question_next.setBackgroundResource(if (answered()) R.drawable.btn_login_green else R.drawable.btn_login_grey)
        btn_question_next.isClickable = answered()
    }

    /** Sends the answer of the topic shown (/topic/topic_answer); the reply moves on. */
    private fun postAnswer(answer: ArrayList<String>) {
        val json = JSONObject()
        json.put("practice_id", practice_id)
        json.put("topic_id", info_2!!.id)
        // The answer goes out as a JSON array of strings, whatever the topic kind.
        json.put("answer", JSONArray(answer))
        json.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.TOPIC_ANSWER_URL, json.toString(), Config.TOPIC_ANSWER_CODE, "", handler)
        loadingDialog!!.show()
    }

    /** The chooser of a 排/多/键 topic. */
    private fun dialogZu() {
        // The orders are passed in, so a subclass's overrides decide the sorting. showTitle runs
        // after every change in the chooser.
        dialog_tips = ZuChooser(this, arrayList_zu, array_title, duoOrder, keyOrder, staffOrder, ::previousPlace) { showTitle() }
            .show(topic_id, adapter_title!! to keysBackOrder)
    }

    private fun showTitle() {
        // The chooser may change any entry, so the whole grid is redrawn rather than one item.
        adapter_title!!.notifyDataSetChanged()
        setNext()
    }

    /** Opens the pin panel at the first part of info_2's melody, with nothing chosen yet. */
    open fun dialogPin() {
        linear_xuan_pin.visibility = View.VISIBLE
        position_pin = 0
        pin_position = 0
        array_pin.clear()
        // Only part 0 gets the piece height here before the adapter binds it.
        for (bean in info_2!!.melody[0]) bean.height = height
        // The holders let the listener and the back tap replace the list and adapter that both of
        // them see.
        val arrayListTitle = Ref.ObjectRef<ArrayList<QuestionInfo.MelodyBean>>()
        // A copy, so changes through the adapter's list leave info_2's melody list as it is.
        arrayListTitle.element = ArrayList(info_2!!.melody[0])
        val adapterPin = Ref.ObjectRef<DiaolgPinXuanAdapter>()
        adapterPin.element = DiaolgPinXuanAdapter(this, arrayListTitle.element, this)
        recycler_pin.adapter = adapterPin.element
        adapterPin.element.getListener(pinListener(arrayListTitle, adapterPin))
        // the previous part: its pieces again, the one chosen (status 1) kept in its slot
        linear_pin_left.setOnClickListener {
            // At part 0 the tap does nothing. Otherwise position_pin and pin_position step back
            // together.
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
        // Sending stays off until a piece is chosen.
        btn_question_next1.setBackgroundResource(R.drawable.btn_login_grey)
        btn_question_next1.isClickable = false
        showPinData(array_pin, pin_position, position_pin)
    }

    /** Draws the pieces chosen so far, one per part (an empty slot keeps its width); [pinPosition] is marked. */
    fun showPinData(list: ArrayList<MessageInfo>, pinPosition: Int, type: Int) {
        linear_pin_show.removeAllViews()
        for (i in 0 until list.size) {
            val image = ImageView(this)
            // Each slot takes its own width and the shared height, so an empty slot still holds
            // its place.
            image.layoutParams = LinearLayout.LayoutParams(list[i].width, height)
            if (i == pinPosition) image.setBackgroundResource(R.drawable.btn_grey_zheng)
            if (!list[i].answer.isNullOrEmpty()) ImageUtil.getInstance().loadRoundCircleImage(this, image, list[i].answer, 0, 1)
            linear_pin_show.addView(image)
        }
    }

    /** All topics answered: the time spent is counted and the result shown. */
    private fun openResult() {
        // Whole seconds, rounded down: 95,400 ms gives 95.
        val time = ((System.currentTimeMillis() - start_time) / 1000).toInt()
        // Fire and forget. Its reply is ignored in handler, and the result screen does not wait
        // for it.
        postTime(time)
        val intent = Intent(this, QuestionAnswerActivity::class.java)
        intent.putExtra("practice_id", practice_id)
        intent.putExtra("time", time)
        intent.putExtra("type", type)
        startActivity(intent)
        finish()
    }

    /** Adds the seconds spent here to the day's study time (/course/study_time). */
    private fun postTime(time: Int) {
        val json = JSONObject()
        json.put("course_id", course_id)
        json.put("catalog_id", catalog_id)
        json.put("time", time)
        json.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.STUDY_TIME_URL, json.toString(), Config.STUDY_TIME_CODE, "", handler)
    }

    override fun onLeftClick(v: View) {
        onBackPressed()
    }

    /** Leaving before the end asks first; leaving drops the practice (/topic/exit_out). */
    override fun onBackPressed() {
        // No practice_id means the topics never arrived, so there is nothing to drop and no
        // question is asked.
        if (practice_id == "") {
            finish()
            return
        }
        val view = layoutInflater.inflate(R.layout.dialog_content, null)
        dialog_tips = AlertDialog.Builder(this).create()
        dialog_tips!!.show()
        dialog_tips!!.setContentView(view)
        dialog_tips!!.text_content_content.text = unfinished
        dialog_tips!!.text_dialog_sure.text = "退出"
        dialog_tips!!.text_dialog_cancel.setOnClickListener { dialog_tips!!.dismiss() }
        dialog_tips!!.text_dialog_sure.setOnClickListener {
            val json = JSONObject()
            json.put("practice_id", practice_id)
            json.put("token", Share.getToken(this))
            HttpUtil.getInstance().postJson(Config.EXIT_OUT_URL, json.toString(), Config.EXIT_OUT_CODE, "", handler)
            // Time spent is reported on an early exit too, counted from when the topics arrived.
            postTime(((System.currentTimeMillis() - start_time) / 1000).toInt())
            dialog_tips!!.dismiss()
            finish()
        }
    }

    override fun onDestroy() {
        // Frees the player whether or not a clip ever played.
        mMediaPlayer.release()
        super.onDestroy()
    }
}
