package com.valtavia.wxl.musicapp.ui.main.activity

import com.valtavia.wxl.musicapp.info.QuestionInfo
import com.valtavia.wxl.musicapp.ui.main.adapter.DiaolgPinXuanAdapter
import kotlin.jvm.internal.Ref

/**
 * What QuestionXuanPinAnsweredPartThread reads of QuestionXuanActivity's pin panel: the pieces on
 * offer and their adapter, shared with the panel's listener, so a list the thread puts in is the one
 * the next tap sees.
 */
class QuestionXuanPinPanel(
        val activity: QuestionXuanActivity,
        private val title: Ref.ObjectRef<ArrayList<QuestionInfo.MelodyBean>>,
        private val adapterRef: Ref.ObjectRef<DiaolgPinXuanAdapter>
) {
    /**
     * Reads and writes go through the shared ref, so a list set here is the one the listener's
     * next tap uses.
     */
    var arrayList_title: ArrayList<QuestionInfo.MelodyBean>
        get() = title.element
        set(value) {
            title.element = value
        }
    /**
     * Read on every access, so an adapter put into the ref later is the one returned.
     */
    val adapter: DiaolgPinXuanAdapter
        get() = adapterRef.element
}
