package com.valtavia.wxl.musicapp.ui.study.activity

import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valtavia.wxl.musicapp.R
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.musicapp.base.Config
import com.valtavia.wxl.musicapp.base.ProActivity
import com.valtavia.wxl.musicapp.base.Share
import com.valtavia.wxl.musicapp.download.DownloadInfo
import com.valtavia.wxl.musicapp.info.MessageInfo
import com.valtavia.wxl.musicapp.info.QuestionInfo
import com.valtavia.wxl.musicapp.score.Controller
import com.valtavia.wxl.musicapp.ui.main.adapter.DiaolgPinXuanAdapter
import com.valtavia.wxl.musicapp.ui.study.adapter.QuestionAdapter1
import com.valtavia.wxl.musicapp.ui.study.adapter.QuestionErrorAdapter
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.ImageUtil
import kotlinx.android.synthetic.main.layout_pin.*
import kotlinx.android.synthetic.main.layout_topic.*
import kotlinx.android.synthetic.main.ui_error.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import java.util.Timer
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/** What the pin panel's advance threads read: its listener. */
internal typealias DialogPinItemClickListener = PinItemClickListener
/** The advance to the next part when the tapped part was the last answered one. */
internal typealias PinAdvanceTask = DialogPinItemClickThread
/** The advance to the next part when an earlier part was tapped. */
internal typealias PinWaitTask = DialogPinItemClickThread

/**
 * 错题详情: the wrong-answer book's topics, one at a time by id, stepped through with 上一题 /
 * 下一题 in the order of the list it was opened from.
 */
class ErrorActivity : ProActivity() {
    var position = 0                                    // index of the topic shown in arrayList_id
    var arrayList_id = ArrayList<String>()              // the wrong topics' ids
    var topic_id1 = ""                                  // the id of the topic shown
    var topic_id = 0                                    // its kind (topic_type_id; 11 singing)
    var popupWindow: PopupWindow? = null
    var mMediaPlayer = MediaPlayer()
    var mController: Controller? = null                 // the singing topic's recorder
    var flag_ren = false                                // the singing topic's accompaniments on
    var flag_jie = false
    var flag_gang = false
    var flag_not = false
    var flag_shi = false                                // singing
    var mProgressDrawable = AnimationDrawable()
    var timer: Timer? = null
    var info_2: QuestionInfo? = null
    var arrayList_question = ArrayList<QuestionInfo.ListBean?>()
    var array_answer = ArrayList<String>()              // the text of each box
    var arrayList_answer = ArrayList<QuestionInfo.AnswerBean.UAnswerBean>()  // the user's answers
    var adapter: QuestionErrorAdapter? = null
    var adapter_answer: QuestionAdapter1? = null
    var position_pin = 0                                // the melody part being chosen
    var pin_position = 0
    val array_pin = ArrayList<MessageInfo>()            // the piece chosen for each part
    var height = 0                                      // px height of a piece

    override fun setContentView(): Int = R.layout.ui_error

    override fun initView() {
        height = resources.getDimension(R.dimen.qb_px_168).toInt()
        recycler_question.layoutManager = LinearLayoutManager(this)
        recycler_answer.layoutManager = LinearLayoutManager(this)
        recycler_pin.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
    }

    override fun initData() {
        setStatusBar(R.color.green)
        topic_id1 = intent.getStringExtra("topic_id").toString()
        arrayList_id = gson!!.fromJson(intent.getStringExtra("arrayList"), object : TypeToken<ArrayList<String>>() {}.type)
        position = intent.getIntExtra("position", 0)
        if (position == 0) {
            btn_question_up_question.visibility = View.GONE
        }
        if (position >= arrayList_id.size - 1) {
            btn_question_next_question.visibility = View.GONE
        }
        initAdapter()
        getInfo()
    }

    override fun initListener() {
        image_back.setOnClickListener { finish() }
        btn_question_next_question.setOnClickListener(ErrorSecondClickListener(this))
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
        json.put("topic_id", topic_id1)
        json.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.SHARE_ZUAN_URL, json.toString(), Config.SHARE_ZUAN_CODE, "", handler)
        loadingDialog!!.show()
    }

    override fun handler(msg: Message) {
        val str = msg.obj as String
        if (msg.what == Config.SHARE_ZUAN_CODE) {
            loadingDialog!!.dismiss()
            if (str == "") {
                showToastShort("网络连接失败，请检查网络")
                return
            }
            val json = JSONObject(str)
            if (json.optInt("code") == 200) {
                info_2 = gson!!.fromJson(json.optString("data"), QuestionInfo::class.java)
                showTopic()
            } else {
                showToastShort(json.optString("msg"))
            }
        }
    }

    /** New adapters over emptied lists, for the next topic. */
    fun initAdapter() {
        arrayList_question.clear()
        adapter = QuestionErrorAdapter(this, arrayList_question, this)
        recycler_question.adapter = adapter
        adapter!!.getListener(InitAdapterFirstClickListener())
        arrayList_answer.clear()
        adapter_answer = QuestionAdapter1(this, arrayList_answer, this)
        recycler_answer.adapter = adapter_answer
        adapter_answer!!.getListener(InitAdapterSecondClickListener())
        linear_xuan_pin.visibility = View.GONE
        btn_question_up_question.setOnClickListener(ErrorDetailClickListener(this))
    }

    /** Shows info_2: its stem, its boxes, the answers kept for it, and the pin panel when it has a melody. */
    private fun showTopic() {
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
        if (info_2!!.answer != null) {
            adapter_answer!!.updateDataClear(info_2!!.answer.u_answer ?: ArrayList())
            text_answer.text = "正确答案：" + info_2!!.answer.content
        }
        if (info_2!!.melody != null && info_2!!.melody.size > 0) {
            dialogPin()
        }
    }

    /** Box [position] now holds [content]. */
    fun setPosition(position: Int, content: String) {
        array_answer[position] = content
    }

    /** Opens the pin panel at the first part of info_2's melody, with nothing chosen yet. */
    fun dialogPin() {
        linear_xuan_pin.visibility = View.VISIBLE
        position_pin = 0
        pin_position = 0
        array_pin.clear()
        for (bean in info_2!!.melody[0]) bean.height = height
        val arrayListTitle = Ref.ObjectRef<ArrayList<QuestionInfo.MelodyBean>>()
        arrayListTitle.element = ArrayList(info_2!!.melody[0])
        val adapterPin = Ref.ObjectRef<DiaolgPinXuanAdapter>()
        adapterPin.element = DiaolgPinXuanAdapter(this, arrayListTitle.element, this)
        recycler_pin.adapter = adapterPin.element
        adapterPin.element.getListener(PinItemClickListener(this, arrayListTitle, adapterPin, Ref.LongRef()))
        btn_question_up_question.setOnClickListener(DialogPinClickListener(this))
        text_title_count.text = "请输入第1部分"
        btn_question_next1.setBackgroundResource(R.drawable.btn_login_grey)
        btn_question_next1.isClickable = false
        showPinData(array_pin, pin_position, position_pin)
    }

    /** Draws the pieces chosen so far, one per part (an empty slot keeps its width); [pinPosition] is marked. */
    fun showPinData(list: ArrayList<MessageInfo>, pinPosition: Int, type: Int) {
        linear_pin_show.removeAllViews()
        for (i in 0 until list.size) {
            val image = ImageView(this)
            image.layoutParams = LinearLayout.LayoutParams(list[i].width, height)
            if (i == pinPosition) image.setBackgroundResource(R.drawable.btn_grey_zheng)
            if (!list[i].answer.isNullOrEmpty()) ImageUtil.getInstance().loadRoundCircleImage(this, image, list[i].answer, 0, 1)
            linear_pin_show.addView(image)
        }
    }

    /** The singing topic's files come through DownloadLimitManager. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun update(info: DownloadInfo) {
        log("download " + info.fileName + " " + info.downloadStatus)
    }

    override fun onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        mMediaPlayer.release()
        super.onDestroy()
    }
}
