package com.valtavia.wxl.musicapp.ui.main.activity

import android.media.MediaPlayer
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evsaria.forum.ui.listener.ItemClickListener
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Config
import com.valtavia.wxl.musicapp.base.ProActivity
import com.valtavia.wxl.musicapp.base.Share
import com.valtavia.wxl.musicapp.info.MessageInfo
import com.valtavia.wxl.musicapp.info.QuestionInfo
import com.valtavia.wxl.musicapp.ui.main.adapter.DiaolgPinXuanAdapter
import com.valtavia.wxl.musicapp.ui.main.adapter.QuestionAdapter2
import com.valtavia.wxl.musicapp.ui.main.adapter.QuestionXuanAdapter
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.ImageUtil
import kotlinx.android.synthetic.main.layout_pin.*
import kotlinx.android.synthetic.main.layout_topic.*
import kotlinx.android.synthetic.main.ui_question_xuan.*
import kotlin.jvm.internal.Ref
import org.json.JSONObject

/**
 * 闯关练习: the challenge topics of one lesson (type 2), one at a time: the stem, a box per answer
 * (QuestionAdapter2), the choices to tick (QuestionXuanAdapter) and, for a melody topic, the pin
 * panel where a piece is chosen for each part.
 */
class QuestionXuanActivity : ProActivity() {
    var course_id = ""
    var catalog_id = ""
    var type = 2
    var practice_id = ""
    var arrayList = ArrayList<QuestionInfo>()           // the practice's topics
    var position = 0                                    // the topic shown
    var topic_id = 0                                    // its kind (topic_type_id)
    var info_2: QuestionInfo? = null
    var arrayList_question = ArrayList<QuestionInfo.ListBean>()
    var array_answer = ArrayList<String>()              // the text of each box
    var adapter: QuestionAdapter2? = null
    var arrayList_option = ArrayList<QuestionInfo.OptionBean>()  // topic_id 1 = ticked
    var adapter_xuan: QuestionXuanAdapter? = null
    var position_pin = 0                                // the melody part being chosen
    var pin_position = 0
    val array_pin = ArrayList<MessageInfo>()            // the piece chosen for each part
    var height = 0                                      // px height of a piece
    var mMediaPlayer = MediaPlayer()

    override fun setContentView(): Int = R.layout.ui_question_xuan

    override fun initView() {
        height = resources.getDimension(R.dimen.qb_px_168).toInt()
        recycler_question.layoutManager = LinearLayoutManager(this)
        recycler_xuan.layoutManager = LinearLayoutManager(this)
        recycler_pin.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
    }

    override fun initData() {
        titleBar!!.title = "闯关练习"
        titleBar!!.setLeftIcon(R.drawable.back)
        course_id = intent.getStringExtra("course_id").toString()
        catalog_id = intent.getStringExtra("catalog_id").toString()
        type = intent.getIntExtra("type", 2)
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
        json.put("catalog_id", catalog_id)
        json.put("type", type)
        json.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.START_CHUTI_URL, json.toString(), Config.START_CHUTI_CODE, "", handler)
        loadingDialog!!.show()
    }

    override fun handler(msg: Message) {
        val str = msg.obj as String
        if (msg.what == Config.START_CHUTI_CODE) {
            loadingDialog!!.dismiss()
            if (str == "") {
                showToastShort("网络连接失败，请检查网络")
                return
            }
            val json = JSONObject(str)
            if (json.optInt("code") == 200) {
                val data = json.optJSONObject("data")!!
                practice_id = data.optString("practice_id")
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

    /** New adapters over emptied lists, for the next topic. */
    fun initAdapter() {
        arrayList_question.clear()
        adapter = QuestionAdapter2(this, arrayList_question, this)
        recycler_question.adapter = adapter
        arrayList_option.clear()
        adapter_xuan = QuestionXuanAdapter(this, arrayList_option)
        recycler_xuan.adapter = adapter_xuan
        adapter_xuan!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                arrayList_option[position].topic_id = if (arrayList_option[position].topic_id == 1) 0 else 1
                adapter_xuan!!.notifyItemChanged(position, "check")
            }

            override fun onLongClick(position: Int) {
            }
        })
        linear_xuan_pin.visibility = View.GONE
    }

    /** Shows topic [position]: its stem, its boxes, its choices, and the pin panel when it has a melody. */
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
        adapter_xuan!!.updateDataClear(info_2!!.option ?: ArrayList())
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
        adapterPin.element.getListener(QuestionXuanActivityDialogPin2(this, arrayListTitle, adapterPin, Ref.LongRef()))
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

    override fun onDestroy() {
        mMediaPlayer.release()
        super.onDestroy()
    }
}
