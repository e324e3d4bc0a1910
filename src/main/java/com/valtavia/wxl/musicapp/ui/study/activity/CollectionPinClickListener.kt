package com.valtavia.wxl.musicapp.ui.study.activity

import android.widget.LinearLayout
import android.widget.TextView
import com.evsaria.forum.ui.listener.ItemClickListener
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.info.MessageInfo
import com.valtavia.wxl.musicapp.info.QuestionInfo
import com.valtavia.wxl.musicapp.ui.main.adapter.DiaolgPinXuanAdapter

/**
 * A tap on a piece of CollectionActivity's pin panel: it becomes the answer of the current part,
 * and half a second later (at most one advance per 500 ms) CollectionPinNewPartThread or
 * CollectionPinAnsweredPartThread moves the panel on to the next part, putting its pieces in
 * arrayListTitle.
 */
class CollectionPinClickListener(
        val activity: CollectionActivity,
        var arrayListTitle: ArrayList<QuestionInfo.MelodyBean>,
        val adapter: DiaolgPinXuanAdapter
) : ItemClickListener {
    /**
     * Time of the last scheduled advance; its start value of 0 lets the first tap through.
     */
    private var startTime = 0L

    /**
     * Only the tapped item keeps status 1; a previously selected item records its own index in
     * status_xian before being reset to 0.
     */
    override fun onItemClick(position: Int) {
        for (i in 0 until arrayListTitle.size) {
            if (i == position) {
                // The advance thread started below re-enables the left panel.
                activity.findViewById<LinearLayout>(R.id.linear_pin_left).isClickable = false
                activity.findViewById<LinearLayout>(R.id.linear_pin_left).isFocusable = false
                arrayListTitle[i].status = 1
                val bean = activity.info_2!!.melody[activity.position_pin][i]
                bean.status = 1
                val info = MessageInfo()
                info.answer = bean.path
                info.status = bean.id
                info.height = activity.height
                info.width = bean.width
                info.all_width = bean.all_width
                info.position = activity.position_pin
                // a part not answered yet is appended, an answered one replaced
                if (activity.position_pin > activity.array_pin.size - 1) {
                    activity.array_pin.add(info)
                } else {
                    activity.array_pin[activity.position_pin] = info
                }
                activity.showPinData(activity.array_pin, activity.pin_position, 1)
            } else {
                if (arrayListTitle[i].status == 1) {
                    arrayListTitle[i].status_xian = i
                }
                arrayListTitle[i].status = 0
            }
        }
        val next = activity.findViewById<TextView>(R.id.btn_question_next1)
        // The next button turns green and clickable once at least one part has an answer.
        next.setBackgroundResource(if (activity.array_pin.size > 0) R.drawable.btn_login_green else R.drawable.btn_login_grey)
        next.isClickable = activity.array_pin.size > 0
        adapter.notifyDataSetChanged()
        // Taps within 500 ms of the last advance still record the answer but start no thread.
        if (System.currentTimeMillis() > startTime + 500) {
            startTime = System.currentTimeMillis()
            // At the last slot of array_pin the next part needs a new slot, so the growing thread
            // runs; otherwise the next slot already exists.
            if (activity.position_pin >= activity.array_pin.size - 1) {
                CollectionPinNewPartThread(this).start()
            } else {
                CollectionPinAnsweredPartThread(this).start()
            }
        }
    }

    /**
     * Long presses do nothing.
     */
    override fun onLongClick(position: Int) {
    }
}
