/*
 * Moves a pin-entry panel on to its next melody part after a half-second pause on a background
 * thread. The thread sleeps, then posts one Runnable to the activity's UI thread. That Runnable
 * re-enables the left pin button. If another part remains, it advances position_pin and
 * pin_position, stores the new part's answer entry in array_pin, and refreshes the adapter, the
 * pin display and the title. All shared state is read and written through outer and
 * outer.activity, and info_2 must be non-null when the Runnable runs.
 */
package com.valtavia.wxl.musicapp.ui.main.activity

import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.info.MessageInfo

class QuestionXuanPinAnsweredPartThread(private val outer: QuestionXuanPinPanel) : Thread() {
    override fun run() {
        //需要在子线程中处理的逻辑
        Looper.prepare()
        try {
            // Sleeping here delays the UI update by about 500 ms without blocking the main thread.
            Thread.sleep(500)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        //修改UI的操作，必须在主线程中执行
        outer.activity.runOnUiThread(object : Runnable {
            override fun run() {
                outer.activity.findViewById<LinearLayout>(R.id.linear_pin_left).isClickable = true
                outer.activity.findViewById<LinearLayout>(R.id.linear_pin_left).isFocusable = true
                // With 3 melody parts, position_pin 0 or 1 advances; at 2, the last part, only the
                // button is re-enabled.
                if (outer.activity.position_pin < outer.activity.info_2!!.melody.size - 1) {
                    outer.arrayList_title.clear()
                    outer.activity.position_pin++
                    outer.activity.pin_position++
                    // Appends a slot when the new part has none yet, so index position_pin exists
                    // before it is assigned below.
                    if (outer.activity.array_pin.size <= outer.activity.position_pin) {
                        outer.activity.array_pin.add(MessageInfo())
                    }
                    outer.activity.log("position_pin===================>" + outer.activity.position_pin)
                    // number counts items whose status is 1; if several match, each overwrites the
                    // same slot, so the last match in the part is kept.
                    var number = 0
                    for (j in 0 until outer.activity.info_2!!.melody[outer.activity.position_pin].size) {
                        if (outer.activity.info_2!!.melody[outer.activity.position_pin][j].status == 1) {
                            number++
                            val messageInfo = MessageInfo()
                            messageInfo.setAnswer(outer.activity.info_2!!.melody[outer.activity.position_pin][j].getPath())
                            messageInfo.setStatus(outer.activity.info_2!!.melody[outer.activity.position_pin][j].getId())
                            messageInfo.setHeight(outer.activity.height)
                            messageInfo.width = outer.activity.info_2!!.melody[outer.activity.position_pin][j].getWidth()
                            messageInfo.all_width = outer.activity.info_2!!.melody[outer.activity.position_pin][j].all_width
                            outer.activity.array_pin[outer.activity.position_pin] = messageInfo
                        }
                        // Each item of the new part gets the activity's current height, whether it
                        // matched or not.
                        outer.activity.info_2!!.melody[outer.activity.position_pin][j].height = outer.activity.height
                    }
                    // With no status-1 item, a blank entry with status 0 is stored and takes its
                    // widths from item 0, so the part needs at least one item.
                    if (number == 0) {
                        val messageInfo = MessageInfo()
                        messageInfo.setAnswer("")
                        messageInfo.setStatus(0)
                        messageInfo.setHeight(outer.activity.height)
                        messageInfo.width = outer.activity.info_2!!.melody[outer.activity.position_pin][0].getWidth()
                        messageInfo.all_width = outer.activity.info_2!!.melody[outer.activity.position_pin][0].all_width
                        outer.activity.array_pin[outer.activity.position_pin] = messageInfo
                    }
                    // The adapter gets a new list holding the part's items, and showPinData then
                    // redraws with the advanced indexes.
                    outer.arrayList_title = ArrayList()
                    outer.arrayList_title.addAll(outer.activity.info_2!!.melody[outer.activity.position_pin])
                    outer.adapter.updateDataClear(outer.arrayList_title)
                    outer.activity.showPinData(outer.activity.array_pin, outer.activity.pin_position, outer.activity.position_pin)
                    val text = outer.activity.findViewById<TextView>(R.id.text_title_count)
                    // The title shows the 1-based part number, so position_pin 1 displays part 2.
                    text.text = "请输入第" + (outer.activity.position_pin + 1) + "部分"
                }
            }
        })
        // Nothing is posted to this thread's own looper: it is quit, so loop() returns and the
        // worker thread ends.
        Looper.myLooper()?.quit()
        Looper.loop() //使用了Looper.prepare()，最后一定要接上Looper.loop()。

    }


}
