/*
 * After a half-second pause off the UI thread, re-enables the left pin control and, if another
 * melody part remains, moves the activity on to it. Moving on appends an answer slot to array_pin
 * and fills it from that part's selected entry, or with a blank entry when none is selected. It
 * then swaps the adapter's data for the part's entries, redraws through showPinData and updates
 * the title. All of this state lives on owner and owner.activity, and it is changed only inside
 * the runOnUiThread block.
 */
package com.valtavia.wxl.musicapp.ui.main.activity

import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.info.MessageInfo
import com.valtavia.wxl.musicapp.info.QuestionInfo

class QuestionXuanPinNewPartThread(private val owner: QuestionXuanPinClickListener) : Thread() {

    override fun run() {
        // prepare must come before myLooper, which otherwise returns null on this thread, so quit
        // would be skipped and loop would throw.
        Looper.prepare()
        try {
            // If the thread is interrupted, the exception is only logged and the part change still
            // runs.
            sleep(500)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        // After a short delay, re-enable the left button and move on to the next melody part
        owner.activity.runOnUiThread {
            owner.activity.findViewById<LinearLayout>(R.id.linear_pin_left).isClickable = true
            owner.activity.findViewById<LinearLayout>(R.id.linear_pin_left).isFocusable = true

            // Only advances while a later part exists: with three parts, positions 0 and 1
            // advance, but at 2 only the button is re-enabled.
            if (owner.activity.position_pin < owner.activity.info_2!!.melody.size - 1) {
                owner.arrayList_title.element.clear()
                owner.activity.position_pin++
                owner.activity.pin_position++
                owner.activity.array_pin.add(MessageInfo())
                // count tracks entries with status 1, and each one overwrites the same slot, so
                // the last selected entry wins.
                run {
                    var count = 0
                    for (jl in 0 until owner.activity.info_2!!.melody[owner.activity.position_pin].size) {
                        if (owner.activity.info_2!!.melody[owner.activity.position_pin][jl].status == 1) {
                            count++
                            val messageInfo = MessageInfo()
                            messageInfo.answer = owner.activity.info_2!!.melody[owner.activity.position_pin][jl].path
                            messageInfo.status = owner.activity.info_2!!.melody[owner.activity.position_pin][jl].id
                            messageInfo.height = owner.activity.height
                            messageInfo.width = owner.activity.info_2!!.melody[owner.activity.position_pin][jl].width
                            messageInfo.all_width = owner.activity.info_2!!.melody[owner.activity.position_pin][jl].all_width
                            // set throws unless array_pin already has an index position_pin, so
                            // the add above must leave the list exactly that long.
                            owner.activity.array_pin[owner.activity.position_pin] = messageInfo
                        }
                        // Every entry in the part gets the activity's height, whether or not it is
                        // selected.
                        owner.activity.info_2!!.melody[owner.activity.position_pin][jl].height = owner.activity.height
                    }
                    // With no selected entry, a blank slot takes its widths from entry 0, so an
                    // empty part would throw here.
                    if (count == 0) {
                        val messageInfo = MessageInfo()
                        messageInfo.answer = ""
                        messageInfo.status = 0
                        messageInfo.height = owner.activity.height
                        messageInfo.width = owner.activity.info_2!!.melody[owner.activity.position_pin][0].width
                        messageInfo.all_width = owner.activity.info_2!!.melody[owner.activity.position_pin][0].all_width
                        owner.activity.array_pin[owner.activity.position_pin] = messageInfo
                    }
                }
                // A fresh list replaces the one cleared above before it is handed to the adapter.
                owner.arrayList_title.element = ArrayList<QuestionInfo.MelodyBean>()
                owner.arrayList_title.element
                        .addAll(owner.activity.info_2!!.melody[owner.activity.position_pin])
                owner.adapter.element.updateDataClear(owner.arrayList_title.element)
                owner.activity.showPinData(owner.activity.array_pin, owner.activity.pin_position, owner.activity.position_pin)
                // Shows the part number counting from 1, so position_pin 1 gives "请输入第2部分".
                owner.activity.findViewById<TextView>(R.id.text_title_count).text = "请输入第" + (owner.activity.position_pin + 1).toString() + "部分"
            }
        }
        // Nothing is posted to this thread's own looper: it is quit, so loop() returns and the thread ends.
        Looper.myLooper()?.quit()
        Looper.loop()
    }

}
