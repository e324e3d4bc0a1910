/*
 * Moves a pin-entry screen on to its next melody part after a half-second pause. The thread sleeps
 * off the UI thread, then posts all view and state changes through runOnUiThread. Those changes
 * read and mutate the activity's position counters, array_pin and info_2, plus the title list and
 * adapter held by the listener. The left pin control is made clickable and focusable even when no
 * later part exists.
 */
package com.valtavia.wxl.musicapp.ui.main.activity

import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.info.MessageInfo

class QuestionPinNewPartThread(private val outer: QuestionPinClickListener) : Thread() {
    override fun run() {
        // The looper is quit before Looper.loop below, so this thread ends after its single job.
        Looper.prepare()
        try {
            sleep(500)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        outer.activity.runOnUiThread {
            outer.activity.findViewById<LinearLayout>(R.id.linear_pin_left).isClickable = true
            outer.activity.findViewById<LinearLayout>(R.id.linear_pin_left).isFocusable = true
            // Only advances when a later part exists: with 3 parts, position_pin 1 moves to 2,
            // while position_pin 2 stops here.
            if (outer.activity.position_pin < outer.activity.info_2!!.melody.size - 1) {
                outer.arrayListTitle.element.clear()
                // Both counters move together. The new array_pin slot is filled below by index
                // position_pin, so array_pin must already hold one entry per earlier part.
                outer.activity.position_pin++
                outer.activity.pin_position++
                outer.activity.array_pin.add(MessageInfo())
                var count = 0
                for (j in 0 until outer.activity.info_2!!.melody.get(outer.activity.position_pin).size) {
                    // Each item with status 1 overwrites the slot, so if several are selected the
                    // last one wins; count only records whether any was.
                    if (outer.activity.info_2!!.melody.get(outer.activity.position_pin).get(j).status == 1) {
                        count++
                        val info = MessageInfo()
                        info.answer = outer.activity.info_2!!.melody.get(outer.activity.position_pin).get(j).path
                        info.status = outer.activity.info_2!!.melody.get(outer.activity.position_pin).get(j).id
                        info.height = outer.activity.height
                        info.width = outer.activity.info_2!!.melody.get(outer.activity.position_pin).get(j).width
                        info.all_width = outer.activity.info_2!!.melody.get(outer.activity.position_pin).get(j).all_width
                        outer.activity.array_pin.set(outer.activity.position_pin, info)
                    }
                    // Height is stamped on every item of the part, selected or not.
                    outer.activity.info_2!!.melody.get(outer.activity.position_pin).get(j).height = outer.activity.height
                }
                // 本部分没有已选项时放入空白占位
                if (count == 0) {
                    val info = MessageInfo()
                    info.answer = ""
                    info.status = 0
                    info.height = outer.activity.height
                    // Widths come from the first item, so the part must not be empty.
                    info.width = outer.activity.info_2!!.melody.get(outer.activity.position_pin).get(0).width
                    info.all_width = outer.activity.info_2!!.melody.get(outer.activity.position_pin).get(0).all_width
                    outer.activity.array_pin.set(outer.activity.position_pin, info)
                }
                // A fresh list is built rather than refilling the cleared one. It goes to the
                // adapter before the pin row is redrawn with the new positions.
                outer.arrayListTitle.element = ArrayList()
                outer.arrayListTitle.element.addAll(outer.activity.info_2!!.melody.get(outer.activity.position_pin));
                outer.adapter.element.updateDataClear(outer.arrayListTitle.element)
                outer.activity.showPinData(outer.activity.array_pin, outer.activity.pin_position, outer.activity.position_pin)
                val text_title_count: TextView = outer.activity.findViewById(R.id.text_title_count)
                // The part number is shown counted from 1, so position_pin 0 reads as part 1.
                text_title_count.setText("请输入第" + (outer.activity.position_pin + 1) + "部分")
            }
        }
        // 让消息循环系统开始工作
        // Nothing is posted to this thread's own looper: it is quit, so loop() returns and the thread ends.
        Looper.myLooper()?.quit()
        Looper.loop()
    }
}
