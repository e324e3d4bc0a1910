package com.valtavia.wxl.musicapp.ui.main.activity

import androidx.recyclerview.widget.LinearLayoutManager
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.info.MessageInfo
import com.valtavia.wxl.musicapp.info.QuestionInfo
import com.valtavia.wxl.musicapp.ui.main.adapter.DiaolgPinXuanAdapter
import com.valtavia.wxl.musicapp.ui.main.adapter.QuestionPinXuanAdapter
import com.valtavia.wxl.musicapp.ui.main.adapter.QuestionXuanBoxesAdapter
import kotlinx.android.synthetic.main.ui_question_xuan.*
import kotlin.jvm.internal.Ref

/**
 * 闯关练习: the level of one lesson (type 2), its topics one at a time, each answered and sent before
 * the next, as in free practice: boxes (1), choices (2), the pin panel under the melody's score (3),
 * 排 (4), 多 (5) and 键 (6). After the last topic the result (QuestionAnswerActivity, type 2) opens;
 * the server marks the level passed there.
 */
class QuestionXuanActivity : QuestionActivity() {
    var arrayList_pin_xuan = ArrayList<QuestionInfo.ListBean>()  // a pin topic's score lines (path)
    var adapter_pin_xuan: QuestionPinXuanAdapter? = null

    init {
        // Set when the object is constructed, so type is already 2 when onCreate runs.
        type = 2
    }

    override val heading = "闯关练习"
    override val unfinished = "闯关还没有完成，确定退出吗？"
    override val duoOrder: Comparator<MessageInfo> = QuestionXuanDuoOrder
    override val keyOrder: Comparator<MessageInfo> = QuestionXuanKeyOrder
    override val staffOrder: Comparator<MessageInfo> = QuestionXuanStaffOrder
    override val keysBackOrder: Comparator<MessageInfo> = QuestionXuanKeysBackOrder

    override fun newAdapter() = QuestionXuanBoxesAdapter(this, arrayList_question, this)

    /**
     * The returned function reads position_zu each time it is called, so it follows later moves.
     */
    override fun previousPlace(position_zu: Ref.IntRef): () -> Int = QuestionXuanPreviousPlace(position_zu)

    /**
     * A fresh LongRef starts at 0, so the first tap after the panel opens always passes the
     * listener's 500 ms check.
     */
    override fun pinListener(arrayListTitle: Ref.ObjectRef<ArrayList<QuestionInfo.MelodyBean>>,
                             adapterPin: Ref.ObjectRef<DiaolgPinXuanAdapter>) =
        QuestionXuanPinClickListener(this, arrayListTitle, adapterPin, Ref.LongRef())

    override fun setContentView(): Int = R.layout.ui_question_xuan

    override fun initView() {
        super.initView()
        recycler_pin_xuan.layoutManager = LinearLayoutManager(this)
    }

    override fun initAdapter() {
        super.initAdapter()
        // Cleared in place, because the adapter built next is given this same list object.
        arrayList_pin_xuan.clear()
        adapter_pin_xuan = QuestionPinXuanAdapter(this, arrayList_pin_xuan)
        recycler_pin_xuan.adapter = adapter_pin_xuan
    }

    /** A pin topic's score lines are shown above its panel. */
    override fun dialogPin() {
        // Runs before super.dialogPin(). info_2 must be set, and a topic whose list is null shows
        // no score lines.
        adapter_pin_xuan!!.updateDataClear(info_2!!.list ?: ArrayList())
        super.dialogPin()
    }
}
