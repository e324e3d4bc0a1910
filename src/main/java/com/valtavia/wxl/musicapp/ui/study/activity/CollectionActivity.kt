package com.valtavia.wxl.musicapp.ui.study.activity

import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Message
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evsaria.forum.ui.listener.ItemClickListener
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Config
import com.valtavia.wxl.musicapp.base.ProActivity
import com.valtavia.wxl.musicapp.base.Share
import com.valtavia.wxl.musicapp.download.Constant
import com.valtavia.wxl.musicapp.download.DownloadInfo
import com.valtavia.wxl.musicapp.download.limit.DownloadLimitManager
import com.valtavia.wxl.musicapp.info.MessageInfo
import com.valtavia.wxl.musicapp.info.QuestionInfo
import com.valtavia.wxl.musicapp.score.Callback
import com.valtavia.wxl.musicapp.score.Controller
import com.valtavia.wxl.musicapp.ui.main.adapter.DiaolgPinXuanAdapter
import com.valtavia.wxl.musicapp.ui.main.adapter.QuestionTitleAdapter
import com.valtavia.wxl.musicapp.ui.main.adapter.QuestionXuanAdapter
import com.valtavia.wxl.musicapp.ui.study.adapter.DiaolgZuAdapter1
import com.valtavia.wxl.musicapp.ui.study.adapter.QuestionCollectionAdapter
import com.valtavia.wxl.musicapp.ui.study.adapter.UserAnswerAdapter
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.ImageUtil
import kotlinx.android.synthetic.main.dialog_zu.view.*
import kotlinx.android.synthetic.main.layout_pin.*
import kotlinx.android.synthetic.main.layout_topic.*
import kotlinx.android.synthetic.main.ui_collection.*
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.Collections
import java.util.Timer
import java.util.TimerTask
import kotlin.jvm.internal.Ref

/**
 * 收藏详情: the collected topics, one at a time by id, stepped through with 上一题 / 下一题 in the
 * order of the list it was opened from. Each can be answered (提交) and taken out of the collection
 * (已收藏 / 收藏). A singing topic (11) is sung (试唱) into the pitch view once its music and score file
 * are downloaded; its score is the answer.
 */
class CollectionActivity : ProActivity(), Callback {
    var position = 0                                    // index of the topic shown in json2
    var json2: JSONArray? = null                        // the collected topics' ids
    var topic_id1 = ""                                  // the id of the topic shown
    var topic_id = 0                                    // its kind (topic_type_id; 11 singing)
    var popupWindow: PopupWindow? = null
    /**
     * Starts non-null so 下一题 and onDestroy always have a player to release, even when the stem's
     * sound was never played.
     */
    var mMediaPlayer: MediaPlayer? = MediaPlayer()
    var mController: Controller? = null                 // the singing topic's recorder
    var flag_ren = false                                // the singing topic's accompaniments on
    var flag_jie = false
    var flag_gang = false
    var flag_not = false                                // the take has begun: 试唱 goes on with it
    var flag_shi = false                                // singing
    var mProgressDrawable = AnimationDrawable()
    var timer: Timer? = null                            // keeps the pitch view's time while singing
    /**
     * Kept across 暂停, so a resumed take's clock goes on from where it stopped; zeroed only when a
     * singing topic is shown.
     */
    var time_sing = 0L                                  // ms sung
    var sing_files = ArrayList<String>()                // the singing topic's files still downloading
    var info_2: QuestionInfo? = null
    var arrayList_question = ArrayList<QuestionInfo.ListBean>()
    var array_answer = ArrayList<String>()              // the text of each box
    var arrayList_answer = ArrayList<QuestionInfo.AnswerBean.UAnswerBean>()  // the user's answers
    var adapter: QuestionCollectionAdapter? = null
    var adapter_answer: UserAnswerAdapter? = null
    var arrayList_option = ArrayList<QuestionInfo.OptionBean>()  // topic_id 1 = ticked
    var adapter_xuan: QuestionXuanAdapter? = null
    var arrayList_zu = ArrayList<MessageInfo>()         // the items offered by a 排/多/键 topic
    var array_title = ArrayList<MessageInfo>()          // the answer chosen from them
    var adapter_title: QuestionTitleAdapter? = null
    var position_pin = 0                                // the melody part being chosen
    var pin_position = 0
    val array_pin = ArrayList<MessageInfo>()            // the piece chosen for each part
    var height = 0                                      // px height of a piece

    override fun setContentView(): Int = R.layout.ui_collection

    override fun initView() {
        height = resources.getDimension(R.dimen.qb_px_168).toInt()
        recycler_question.layoutManager = LinearLayoutManager(this)
        recycler_answer.layoutManager = LinearLayoutManager(this)
        recycler_xuan.layoutManager = LinearLayoutManager(this)
        recycler_title.layoutManager = GridLayoutManager(this, 4)
        recycler_pin.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        mProgressDrawable = resources.getDrawable(R.drawable.sing_progress, null) as AnimationDrawable
    }

    override fun initData() {
        setStatusBar(R.color.green)
        // A missing extra becomes the text "null", since toString of a null String? gives "null".
        topic_id1 = intent.getStringExtra("topic_id").toString()
        json2 = JSONArray(intent.getStringExtra("arrayList"))
        // Index of the opening topic in json2; topic_id1 comes from its own extra, so the two
        // extras must agree.
        position = intent.getIntExtra("position", 0)
        if (position == 0) {
            btn_question_up_question1.visibility = View.INVISIBLE
        }
        // With a single topic both 上一题 and 下一题 are hidden.
        if (position >= json2!!.length() - 1) {
            btn_question_next_question1.visibility = View.INVISIBLE
        }
        initAdapter()
        getInfo()
    }

    override fun initListener() {
        image_back.setOnClickListener { finish() }
        btn_question_up_question1.setOnClickListener(CollectionPreviousTopicClickListener(this))
        btn_question_next_question1.setOnClickListener {
            if (position < json2!!.length() - 1) {
                popupWindow?.dismiss()
                position++
                topic_id1 = json2!!.get(position).toString()
                // The lists are emptied before the request, so nothing of the last topic shows
                // while the next one loads.
                initAdapter()
                getInfo()
                linear_error_all.visibility = View.GONE
                // Stops the stem's sound; the next tap on image_yinxiao makes a new player.
                mMediaPlayer!!.release()
                btn_question_up_question1.visibility = View.VISIBLE
                if (position == json2!!.length() - 1) {
                    btn_question_next_question1.visibility = View.INVISIBLE
                }
                // The send button starts grey and dead for the new topic until setNext finds an
                // answer.
                btn_question_next.setBackgroundResource(R.drawable.btn_login_grey)
                btn_question_next.isClickable = false
            }
        }
        image_yinxiao.setOnClickListener {
            // Each tap starts the sound over on a fresh player; prepareAsync keeps loading off the
            // UI thread and the prepared listener starts play.
            mMediaPlayer!!.release()
            mMediaPlayer = MediaPlayer()
            mMediaPlayer!!.setDataSource(info_2!!.audio)
            mMediaPlayer!!.setOnPreparedListener { it.start() }
            mMediaPlayer!!.prepareAsync()
        }
        btn_question_next.setOnClickListener {
            if (answered()) {
                // The recorder is paused before answer() reads the score from custom_view.
                if (flag_shi) pauseSing()
                postAnswer(answer())
            } else {
                showToastShort("请先完成作答")
            }
        }
        btn_question_next1.setOnClickListener {
            // not while the panel moves on to the next part (linear_pin_left off)
            if (array_pin.size > 0 && linear_pin_left.isClickable) {
                postAnswer(ArrayList(array_pin.map { it.status.toString() }))
            }
        }
        text_question_zu.setOnClickListener { dialogZu() }
        // The flags are read only when 试唱 begins a new take, so toggling during a take changes
        // nothing until the next topic.
        image_ren.setOnClickListener { flag_ren = toggle(image_ren, !flag_ren) }
        image_jie.setOnClickListener { flag_jie = toggle(image_jie, !flag_jie) }
        image_gang.setOnClickListener { flag_gang = toggle(image_gang, !flag_gang) }
        image_start.setOnClickListener { if (!flag_shi) startSing() }
        image_pause.setOnClickListener { pauseSing() }
        // collects the topic shown, or takes it back when it is collected
        text_right.setOnClickListener {
            val json = JSONObject()
            json.put("type", 2)
            json.put("topic_id", topic_id1)
            json.put("token", Share.getToken(this))
            // The reply comes back to handler under SET_COLLECTION_CODE, which sets text_right
            // from the new collection_status.
            HttpUtil.getInstance().postJson(Config.SET_COLLECTION_URL, json.toString(), Config.SET_COLLECTION_CODE, "", handler)
            loadingDialog!!.show()
        }
    }

    fun getInfo() {
        val json = JSONObject()
        json.put("topic_id", topic_id1)
        json.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.WRONG_DETAIL_URL, json.toString(), Config.WRONG_DETAIL_CODE, "", handler)
        loadingDialog!!.show()
    }

    override fun handler(msg: Message) {
        val str = msg.obj as String
        if (msg.what == Config.WRONG_DETAIL_CODE || msg.what == Config.TOPIC_ANSWER_CODE || msg.what == Config.SET_COLLECTION_CODE) {
            loadingDialog!!.dismiss()
            // An empty body means the request itself failed.
            if (str == "") {
                showToastShort("网络连接失败，请检查网络")
                return
            }
            val json = JSONObject(str)
            // Any code but 200 shows the server's msg and leaves the shown topic as it is.
            if (json.optInt("code") != 200) {
                showToastShort(json.optString("msg"))
            } else if (msg.what == Config.WRONG_DETAIL_CODE) {
                info_2 = gson!!.fromJson(json.optString("data"), QuestionInfo::class.java)
                // Files awaited for an earlier topic are forgotten, so their arrival can't show
                // this one.
                sing_files.clear()
                if (info_2!!.topic_type_id == 11) {
                    // The music and the first item's score file, each fetched only if not already
                    // under FILE_PATH with the name taken from its address.
                    for (url in listOf(info_2!!.audio, info_2!!.list[0].path)) {
                        if (!File(Constant.FILE_PATH, name(url)).exists()) {
                            // Registered only when something must be downloaded, and at most once;
                            // onDestroy unregisters.
                            if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
                            sing_files.add(name(url))
                            DownloadLimitManager.getInstance().download(url)
                        }
                    }
                }
                // With nothing to fetch the topic shows at once; otherwise update() shows it when
                // the last file is in.
                if (sing_files.isEmpty()) showTopic()
            } else if (msg.what == Config.TOPIC_ANSWER_CODE) {
                val data = json.optJSONObject("data")!!
                // status 1 is a right answer.
                showToastShort(if (data.optInt("status") == 1) "回答正确" else "回答错误")
                // The marked answer replaces info_2's, so showAnswer lists it part by part.
                info_2!!.answer = gson!!.fromJson(data.optString("answer"), QuestionInfo.AnswerBean::class.java)
                showAnswer()
            } else {
                showToastShort(json.optString("msg"))
                info_2!!.collection_status = json.optJSONObject("data")!!.optInt("collection_status")
                // collection_status 1 is collected.
                text_right.text = if (info_2!!.collection_status == 1) "已收藏" else "收藏"
            }
        }
    }

    /** New adapters over emptied lists, for the next topic. */
    fun initAdapter() {
        arrayList_question.clear()
        adapter = QuestionCollectionAdapter(this, arrayList_question, this)
        recycler_question.adapter = adapter
        adapter!!.getListener(BoxesClickListener())
        arrayList_answer.clear()
        adapter_answer = UserAnswerAdapter(this, arrayList_answer, this)
        recycler_answer.adapter = adapter_answer
        adapter_answer!!.getListener(UserAnswerClickListener())
        arrayList_option.clear()
        adapter_xuan = QuestionXuanAdapter(this, arrayList_option)
        recycler_xuan.adapter = adapter_xuan
        adapter_xuan!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                arrayList_option[position].topic_id = if (arrayList_option[position].topic_id == 1) 0 else 1
                adapter_xuan!!.notifyItemChanged(position, "check")
                setNext()
            }

            override fun onLongClick(position: Int) {
            }
        })
        // New lists rather than cleared ones, so adapter_title below is bound to this topic's
        // selections.
        arrayList_zu = ArrayList()
        array_title = ArrayList()
        adapter_title = QuestionTitleAdapter(this, array_title, this)
        recycler_title.adapter = adapter_title
        linear_xuan_pin.visibility = View.GONE
        // A take still running is paused before its panel is hidden.
        if (flag_shi) pauseSing()
        linear_sing.visibility = View.GONE
        text_question_zu.visibility = View.GONE
        btn_question_next.visibility = View.VISIBLE
    }

    /** Shows info_2: its stem, what its kind is answered with, the user's last answer and the right one. */
    private fun showTopic() {
        topic_id = info_2!!.topic_type_id
        var text = ""
        image_question.visibility = View.GONE
        for (part in info_2!!.title ?: ArrayList()) {
            // Text parts (type 1, or type 3 unless stype 2) are joined into one line; every other
            // part loads into the one image_question.
            if (part.type == 1 || (part.type == 3 && part.stype != 2)) {
                text += part.content
            } else {
                image_question.visibility = View.VISIBLE
                ImageUtil.getInstance().loadRoundCircleImage(this, image_question, part.content, 0, 0)
            }
        }
        text_question.text = text
        val lp = image_yinxiao.layoutParams as LinearLayout.LayoutParams
        // No audio gives the sound button zero width; otherwise it is square, as wide as it is
        // high.
        lp.width = if (info_2!!.audio.isNullOrEmpty()) 0 else lp.height
        image_yinxiao.layoutParams = lp
        if (topic_id == 1) {
            // One empty text per box; answered() wants none left empty.
            array_answer = ArrayList(info_2!!.list.map { "" })
            adapter!!.updateDataClear(info_2!!.list)
        } else if (topic_id == 2) {
            adapter_xuan!!.updateDataClear(info_2!!.option)
        } else if (topic_id == 3) {
            // Kind 3 is answered in the pin panel with btn_question_next1, so this button is
            // hidden.
            btn_question_next.visibility = View.GONE
            dialogPin()
        } else if (topic_id in 4..6) {
            // the offered items: y their row from the top, course_id their place in the offer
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
        } else if (topic_id == 11) {
            // The last topic's recorder is destroyed before one is made for this topic's score
            // file.
            mController?.destroy()
            mController = Controller(this, custom_view, this, name(info_2!!.list[0].path))
            timer?.cancel()
            timer = Timer()
            time_sing = 0
            // The next 试唱 begins a new take rather than resuming.
            flag_not = false
            linear_sing.visibility = View.VISIBLE
        }
        showAnswer()
        text_right.text = if (info_2!!.collection_status == 1) "已收藏" else "收藏"
        setNext()
    }

    /** The user's last answer, each part right or wrong, and the right one; hidden until there is one. */
    private fun showAnswer() {
        val mine = info_2!!.answer.u_answer ?: ArrayList()
        adapter_answer!!.updateDataClear(mine)
        text_answer.text = "正确答案：" + info_2!!.answer.content
        linear_error_all.visibility = if (mine.isEmpty()) View.GONE else View.VISIBLE
    }

    /** Box [position] now holds [content]. */
    fun setPosition(position: Int, content: String) {
        // position must be below the box count set in showTopic, or this throws
        // IndexOutOfBoundsException.
        array_answer[position] = content
        setNext()
    }

    /** Whether the topic shown has an answer to send: every box filled, a choice ticked, every item placed (排), one picked (多, 键). */
    private fun answered(): Boolean = when (topic_id) {
        // With no boxes at all this counts as answered, since the list then holds no "".
        1 -> !array_answer.contains("")
        2 -> arrayList_option.any { it.topic_id == 1 }
        // 排 is answered only once every offered item is placed.
        4 -> array_title.size == arrayList_zu.size
        11 -> flag_not
        else -> array_title.size > 0
    }

    /** The answer as sent: the boxes' texts, the ticked choices' indexes, the chosen items' names in order, the score sung. */
    private fun answer(): ArrayList<String> = when (topic_id) {
        1 -> array_answer
        // Indexes of the ticked choices, e.g. the first and third ticked give ["0", "2"].
        2 -> ArrayList(arrayList_option.indices.filter { arrayList_option[it].topic_id == 1 }.map { it.toString() })
        // The score is truncated to a whole number before it is sent as text.
        11 -> arrayListOf(custom_view.getSocre().toInt().toString())
        else -> ArrayList(array_title.map { it.name })
    }

    private fun setNext() {
        // Run after every change that can complete or undo an answer.
        btn_question_next.setBackgroundResource(if (answered()) R.drawable.btn_login_green else R.drawable.btn_login_grey)
        btn_question_next.isClickable = answered()
    }

    /** Sends the answer, outside any practice (/topic/topic_answer); the reply shows it marked. */
    private fun postAnswer(answer: ArrayList<String>) {
        val json = JSONObject()
        json.put("practice_id", "")
        json.put("topic_id", info_2!!.id)
        json.put("answer", JSONArray(answer))
        json.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.TOPIC_ANSWER_URL, json.toString(), Config.TOPIC_ANSWER_CODE, "", handler)
        loadingDialog!!.show()
    }

    /** The chooser of a 排/多/键 topic, a popup at the bottom; 上一题 / 下一题 close it. */
    private fun dialogZu() {
        popupWindow?.dismiss()
        val view = layoutInflater.inflate(R.layout.dialog_zu, null)
        popupWindow = PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        popupWindow!!.showAtLocation(window.decorView, Gravity.BOTTOM, 0, 0)
        view.text_zu_sure.setOnClickListener { popupWindow!!.dismiss() }
        view.recycler_zu.layoutManager = GridLayoutManager(this, 3)
        when (topic_id) {
            4 -> dialogPai(view)
            5 -> dialogDuo(view)
            else -> addFouse(view)
        }
    }

    /** 排: a tapped item takes the next place and turns green; "上一个" gives the last one back. */
    fun dialogPai(view: View) {
        // An IntRef so the tap and "上一个" listeners share one count; it starts at the items already
        // placed, so reopening carries on.
        val position_zu = Ref.IntRef()
        position_zu.element = array_title.size
        val adapterZu = DiaolgZuAdapter1(this, arrayList_zu, this)
        adapterZu.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                // An item already placed (status 1) can't be placed twice.
                if (arrayList_zu[position].status != 1) {
                    arrayList_zu[position].status = 1
                    array_title.add(arrayList_zu[position])
                    position_zu.element++
                    adapterZu.notifyDataSetChanged()
                    showTitle()
                }
            }

            override fun onLongClick(position: Int) {
            }
        })
        view.text_zu_title.text = "请按顺序选择"
        view.recycler_zu.adapter = adapterZu
        val previous = CollectionPreviousPlace(position_zu)
        view.text_zu_up.visibility = View.VISIBLE
        view.text_zu_up.setOnClickListener {
            if (position_zu.element > 0) {
                // The removed item gets status 0 again, so it can be tapped back in.
                array_title.removeAt(previous()).status = 0
                position_zu.element--
                adapterZu.notifyDataSetChanged()
                showTitle()
            }
        }
    }

    /** 多: a tapped item is picked or put back; the picks are listed by course_id, the largest first. */
    fun dialogDuo(view: View) {
        val adapterZu = DiaolgZuAdapter1(this, arrayList_zu, this)
        adapterZu.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                arrayList_zu[position].status = if (arrayList_zu[position].status == 1) 0 else 1
                adapterZu.notifyItemChanged(position)
                array_title.clear()
                // The picks are rebuilt on every tap, so array_title always holds exactly the
                // items with status 1.
                array_title.addAll(arrayList_zu.filter { it.status == 1 })
                Collections.sort(array_title, CollectionDuoOrder)
                showTitle()
            }

            override fun onLongClick(position: Int) {
            }
        })
        view.text_zu_title.text = "请选择（可多选）"
        view.recycler_zu.adapter = adapterZu
    }

    /**
     * 键: the keys offered, the lowest (largest y) first; a tapped key goes onto the staff, which keeps
     * its notes in the same order, and a note tapped on the staff goes back to the keys.
     */
    fun addFouse(view: View) {
        Collections.sort(arrayList_zu, CollectionKeyOrder)
        Collections.sort(array_title, CollectionStaffOnOpenOrder)
        val adapterJian = DiaolgZuAdapter1(this, arrayList_zu, this)
        adapterJian.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                // The tapped key leaves the keys for the staff; both lists are re-sorted before
                // the popup and the staff are redrawn.
                array_title.add(arrayList_zu.removeAt(position))
                Collections.sort(array_title, CollectionStaffOrder)
                Collections.sort(arrayList_zu, CollectionKeysLeftOrder)
                adapterJian.notifyDataSetChanged()
                showTitle()
            }

            override fun onLongClick(position: Int) {
            }
        })
        // Set only when the 键 chooser opens, and kept after it closes until initAdapter makes a
        // new adapter_title.
        adapter_title!!.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                arrayList_zu.add(array_title.removeAt(position))
                Collections.sort(arrayList_zu, CollectionKeysBackOrder)
                Collections.sort(array_title, CollectionStaffLeftOrder)
                adapterJian.notifyDataSetChanged()
                showTitle()
            }

            override fun onLongClick(position: Int) {
            }
        })
        view.text_zu_title.text = "请选择音"
        view.recycler_zu.adapter = adapterJian
    }

    private fun showTitle() {
        adapter_title!!.notifyDataSetChanged()
        setNext()
    }

    /** Opens the pin panel at the first part of info_2's melody, with nothing chosen yet. */
    fun dialogPin() {
        linear_xuan_pin.visibility = View.VISIBLE
        position_pin = 0
        pin_position = 0
        array_pin.clear()
        // Part 0's pieces get the px height; this writes into info_2's own beans, which the copy
        // below shares.
        for (bean in info_2!!.melody[0]) bean.height = height
        val arrayListTitle = ArrayList(info_2!!.melody[0])
        val adapterPin = DiaolgPinXuanAdapter(this, arrayListTitle, this)
        recycler_pin.adapter = adapterPin
        val listener = CollectionPinClickListener(this, arrayListTitle, adapterPin)
        adapterPin.getListener(listener)
        // the previous part: its pieces again, the one chosen (status 1) kept in its slot
        linear_pin_left.setOnClickListener {
            if (position_pin > 0) {
                position_pin--
                pin_position--
                listener.arrayListTitle = ArrayList(info_2!!.melody[position_pin])
                adapterPin.updateDataClear(listener.arrayListTitle)
                showPinData(array_pin, pin_position, position_pin)
                text_title_count.text = "请输入第" + (position_pin + 1) + "部分"
            }
        }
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

    /** A file's name under Constant.FILE_PATH: the last part of its address. */
    private fun name(url: String) = url.substring(url.lastIndexOf('/') + 1)

    /** An accompaniment toggle's icon; answers [on]. */
    private fun toggle(image: ImageView, on: Boolean): Boolean {
        image.setImageResource(if (on) R.drawable.login_yex else R.drawable.login_not)
        return on
    }

    /**
     * 试唱: the take begins, or goes on after 暂停; it is recorded with the topic's music playing when an
     * accompaniment is on, alone otherwise. Sound goes to the headset when one is plugged in.
     */
    private fun startSing() {
        // Sound back to the ear is allowed only while a wired headset is plugged in.
        mController!!.setCanEarback((getSystemService(Context.AUDIO_SERVICE) as AudioManager).isWiredHeadsetOn)
        mController!!.setEarback(true)
        if (flag_not) {
            mController!!.resume()
        } else {
            mController!!.start(if (flag_ren || flag_jie || flag_gang) name(info_2!!.audio) else "")
        }
        // flag_not stays true for the rest of this topic, so every later 试唱 resumes.
        flag_not = true
        flag_shi = true
        image_start.setImageDrawable(mProgressDrawable)
        mProgressDrawable.start()
        image_pause.visibility = View.VISIBLE
        // A cancelled Timer can't be scheduled again, so each take gets a new one.
        timer!!.cancel()
        timer = Timer()
        // Every 40 ms the clock gains 40 ms, 25 ticks a second: after 2 s sung, time_sing is 2000.
        // It runs on the timer's thread, not the UI thread.
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                time_sing += 40
                custom_view.setCurrentSongMs(time_sing)
            }
        }, 40, 40)
        setNext()
    }

    /** 暂停: the take stops where it is. */
    private fun pauseSing() {
        mController!!.pause()
        // time_sing is left as is, so 试唱 resumes the clock where it stopped.
        timer!!.cancel()
        if (mProgressDrawable.isRunning) {
            mProgressDrawable.stop()
        }
        image_start.setImageResource(R.drawable.shichang)
        image_pause.visibility = View.GONE
        flag_shi = false
    }

    /** The take's time comes from timer. */
    override fun onTime(time: Long) {
    }

    override fun dealFinish() {
    }

    override fun onInit(value: Int) {
    }

    /** The singing topic's files come through DownloadLimitManager; it is shown once they are all here. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun update(info: DownloadInfo) {
        log("download " + info.fileName + " " + info.downloadStatus)
        // remove is false for files this topic doesn't await, so only the last of its own files
        // shows it, and only once.
        if (info.downloadStatus == "over" && sing_files.remove(info.fileName) && sing_files.isEmpty()) {
            showTopic()
        }
    }

    override fun onDestroy() {
        // Cancelled so the timer stops feeding custom_view once the screen is gone.
        timer?.cancel()
        mController?.destroy()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
        popupWindow?.dismiss()
        mMediaPlayer!!.release()
        super.onDestroy()
    }
}
