/*
 * A background thread waits half a second, then on the UI thread re-enables the left pin control
 * and moves to the next melody part if one remains. For that part it stores the answer taken from
 * the item with status 1, or an empty answer, in array_pin. It then refreshes the adapter list,
 * the pin display and the title. It reads and writes position_pin, pin_position, array_pin and
 * info_2 on the outer panel's activity, so those must be set up before start().
 */
package com.valtavia.wxl.musicapp.ui.main.activity

import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.info.MessageInfo

class QuestionPinAnsweredPartThread(private val outer: QuestionPinPanel) : Thread() {

    override fun run() {
        // Gives this thread the looper that the Looper.loop() call at the end needs.
        Looper.prepare()

        try {
            Thread.sleep(500)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        // Views may only be changed on the main thread, so all view and adapter work is posted
        // there.
        outer.activity.runOnUiThread {
            outer.activity.findViewById<LinearLayout>(R.id.linear_pin_left).isClickable = true
            outer.activity.findViewById<LinearLayout>(R.id.linear_pin_left).isFocusable = true

            // Advances only while a later part exists: with 4 parts and position_pin 3, only the
            // clickable and focusable flags change.
            if (outer.activity.position_pin < outer.activity.info_2!!.melody.size - 1) {
                outer.arrayListTitle.clear()

                outer.activity.position_pin = outer.activity.position_pin + 1
                outer.activity.pin_position = outer.activity.pin_position + 1
                outer.activity.log("position_pin===================>${outer.activity.position_pin}")
                var selectedCount = 0
                // If several items have status 1, the last one overwrites the earlier ones in
                // array_pin; every item's height is reset to the activity height.
                for (i in 0 until outer.activity.info_2!!.melody[outer.activity.position_pin].size) {
                    if (outer.activity.info_2!!.melody[outer.activity.position_pin][i].status == 1) {
                        selectedCount++
                        val mFirst = MessageInfo()
                        mFirst.answer = outer.activity.info_2!!.melody[outer.activity.position_pin][i].path
                        mFirst.status = outer.activity.info_2!!.melody[outer.activity.position_pin][i].id
                        mFirst.height = outer.activity.height
                        mFirst.width = outer.activity.info_2!!.melody[outer.activity.position_pin][i].width
                        mFirst.all_width = outer.activity.info_2!!.melody[outer.activity.position_pin][i].all_width
                        outer.activity.array_pin[outer.activity.position_pin] = mFirst
                    }
                    outer.activity.info_2!!.melody[outer.activity.position_pin][i].height = outer.activity.height
                }
                // Nothing selected in this part: store an empty answer sized like its first item
                if (selectedCount == 0) {
                    val mEmpty = MessageInfo()
                    mEmpty.answer = ""
                    mEmpty.status = 0
                    mEmpty.height = outer.activity.height
                    // Reads item 0, so the part must contain at least one item.
                    mEmpty.width = outer.activity.info_2!!.melody[outer.activity.position_pin][0].width
                    mEmpty.all_width = outer.activity.info_2!!.melody[outer.activity.position_pin][0].all_width
                    outer.activity.array_pin[outer.activity.position_pin] = mEmpty
                }

                outer.arrayListTitle = ArrayList()
                outer.arrayListTitle.addAll(outer.activity.info_2!!.melody[outer.activity.position_pin])

                outer.adapter.updateDataClear(outer.arrayListTitle)
                outer.activity.showPinData(outer.activity.array_pin, outer.activity.pin_position, outer.activity.position_pin)

                // The title counts parts from one, so position_pin 2 shows part 3.
                outer.activity.findViewById<TextView>(R.id.text_title_count).text = "请输入第${outer.activity.position_pin + 1}部分"
            }

        }

        // Looper.loop() blocks until the looper is quit; nothing is posted to it, so it is quit
        // first and the thread ends after the update is posted.
        Looper.myLooper()?.quit()
        Looper.loop()
    }
}
