/*
 * Handles a tap on one option in a list of melody entries shown by ErrorActivity. The tapped entry
 * in the shared title list is marked selected and the rest are cleared. A MessageInfo is then
 * built from the activity's melody row at position_pin and either appended to or written into
 * array_pin, after which showPinData redraws the chosen entries. The next button is enabled only
 * while array_pin holds something, the list adapter is refreshed, and ErrorPinNextPartThread is
 * started with this listener at most once per 500 ms.
 */
package com.valtavia.wxl.musicapp.ui.study.activity

import android.widget.LinearLayout
import android.widget.TextView

import com.evsaria.forum.ui.listener.ItemClickListener
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.info.MessageInfo
import com.valtavia.wxl.musicapp.info.QuestionInfo
import com.valtavia.wxl.musicapp.ui.main.adapter.DiaolgPinXuanAdapter

import kotlin.jvm.internal.Ref

/**
 * arrayListTitle, adapter and startTime are Ref holders, so a value written to startTime.element
 * here is seen by every other holder of the same Ref, which keeps the 500 ms window across
 * listener instances.
 */
internal class ErrorPinClickListener(
    val activity: ErrorActivity,
    val arrayListTitle: Ref.ObjectRef<ArrayList<QuestionInfo.MelodyBean>>,
    val adapter: Ref.ObjectRef<DiaolgPinXuanAdapter>,
    private val startTime: Ref.LongRef
) :
    ItemClickListener {
    override fun onItemClick(position: Int) {
        // Walks every option rather than only position, so one pass both selects the tapped entry
        // and clears the others. A position outside the list selects nothing, yet the clearing and
        // everything after the loop still run.
        for (i in 0 until arrayListTitle.element.size) {
            if (i == position) {
                arrayListTitle.element[i].status=1
                // Once an option is picked, the left control is made non-clickable and
                // non-focusable, and nothing in this listener turns it back on.
                activity.findViewById<LinearLayout>(R.id.linear_pin_left).isClickable = false
                activity.findViewById<LinearLayout>(R.id.linear_pin_left).isFocusable = false
                // Chooses where the new entry goes in array_pin by comparing position_pin with its
                // last index: an empty list appends, equal replaces the last, greater appends, and
                // smaller replaces in place. For example, with 3 entries (last index 2),
                // position_pin 2 overwrites index 2, 3 appends as index 3, and 0 overwrites index
                // 0.
                if (activity.array_pin.size == 0) {
                    val info = MessageInfo()
                    // The option index i also indexes melody[position_pin], so that row must be at
                    // least as long as the title list, and info_2 must be non-null or the !!
                    // throws; the melody entry is marked as well as the title entry.
                    activity.info_2!!.melody[activity.position_pin][i].status = 1
                    info.answer =
                        activity.info_2!!.melody[activity.position_pin][i].path
                    info.status = activity.info_2!!.melody[activity.position_pin][i].id
                    // height comes from the activity, not from the melody entry, unlike width and
                    // all_width.
                    info.height =
                        activity.height
                    info.width = activity.info_2!!.melody[activity.position_pin][i].width
                    info.all_width =
                        activity.info_2!!.melody[activity.position_pin][i].all_width
                    // Only this first-entry branch stores position_pin in info.position; the other
                    // branches leave it at the MessageInfo default.
                    info.position= activity.position_pin
                    activity.array_pin.add(info)
                    activity.showPinData(
                        activity.array_pin,
                        activity.pin_position, 1
                    )
                } else {
                    if (activity.position_pin == activity.array_pin.size - 1) {
                        activity.log("position_pin++++++++++++++++++" + activity.position_pin)
                        val info = MessageInfo()
                        activity.info_2!!.melody[activity.position_pin][i].status = 1
                        info.answer =
                            activity.info_2!!.melody[activity.position_pin][i].path
                        info.status =
                            activity.info_2!!.melody[activity.position_pin][i].id
                        info.width =
                            activity.info_2!!.melody[activity.position_pin][i].width
                        info.height =
                            activity.height
                        info.all_width =
                            activity.info_2!!.melody[activity.position_pin][i].all_width
                        // Overwrites the slot at position_pin, so picking again for the same part
                        // replaces the earlier choice rather than growing the list.
                        activity.array_pin[activity.position_pin] = info
                        activity.showPinData(
                            activity.array_pin,
                            activity.pin_position, 1
                        )
                    } else if (activity.position_pin > activity.array_pin.size - 1) {
                        activity.log("***************")
                        val info = MessageInfo()
                        activity.info_2!!.melody[activity.position_pin][i].status = 1
                        info.answer =
                            activity.info_2!!.melody[activity.position_pin][i].path
                        info.status =
                            activity.info_2!!.melody[activity.position_pin][i].id
                        info.width =
                            activity.info_2!!.melody[activity.position_pin][i].width
                        info.height =
                            activity.height
                        info.all_width =
                            activity.info_2!!.melody[activity.position_pin][i].all_width
                        // add appends at the end, so the new entry lands at index position_pin
                        // only when position_pin equals the current size.
                        activity.array_pin.add(info)
                        activity.showPinData(
                            activity.array_pin,
                            activity.pin_position, 1
                        )
                    } else {
                        activity.log("-------------" + activity.pin_position)
                        val info = MessageInfo()
                        activity.info_2!!.melody[activity.position_pin][i].status = 1
                        info.answer =
                            activity.info_2!!.melody[activity.position_pin][i].path
                        info.status =
                            activity.info_2!!.melody[activity.position_pin][i].id
                        info.width =
                            activity.info_2!!.melody[activity.position_pin][i].width
                        info.height =
                            activity.height
                        info.all_width =
                            activity.info_2!!.melody[activity.position_pin][i].all_width
                        // Replaces an earlier slot when a part before the last one is being
                        // redone, leaving later entries untouched.
                        activity.array_pin[activity.position_pin] = info
                        activity.showPinData(
                            activity.array_pin,
                            activity.pin_position, 1
                        )
                    }
                }

            } else {
                // Before a previously selected option is cleared, its own index is saved in
                // status_xian.
                if (arrayListTitle.element[i].status == 1){
                    arrayListTitle.element[i].status_xian = i
                }
                arrayListTitle.element[i].status=0
            }
        }
        // The next button follows array_pin: it is green and clickable once the list holds at
        // least one entry, and grey and unclickable while it is empty.
        if (activity.array_pin.size > 0) {
            activity.findViewById<TextView>(R.id.btn_question_next1).setBackgroundResource(R.drawable.btn_login_green)
            activity.findViewById<TextView>(R.id.btn_question_next1).isClickable = true
        } else {
            activity.findViewById<TextView>(R.id.btn_question_next1).setBackgroundResource(R.drawable.btn_login_grey)
            activity.findViewById<TextView>(R.id.btn_question_next1).isClickable = false
        }
        // Refreshes the list so the new status values are redrawn.
        adapter.element.notifyDataSetChanged()
        // Ignore clicks arriving within 500 ms of the last handled one
        if (System.currentTimeMillis() > startTime.element + 500) {
            // The timestamp is taken before the thread starts, so a second tap inside the window
            // skips starting another thread even if the first one is still running.
            startTime.element = System.currentTimeMillis()
            // Whether the current slot is the last recorded one or an earlier one,
            // ErrorPinNextPartThread moves on; it adds a slot when the next part has none.
            if (activity.position_pin >= activity.array_pin.size - 1) {
                activity.log("9999999999999999")
                ErrorPinNextPartThread(this).start()
            } else {
                activity.log("88888888888")
                ErrorPinNextPartThread(this).start()
            }
        }

    }

    override fun onLongClick(position: Int) {

    }
}
