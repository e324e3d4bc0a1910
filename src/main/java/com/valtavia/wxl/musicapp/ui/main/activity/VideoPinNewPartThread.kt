/*
 * Waits half a second on its own thread, then moves the pin exercise to the next part of info_2's
 * melody list on the UI thread. It re-enables the left pin button. When a later part exists, it
 * advances position_pin and pin_position, stores that part's answer entry in array_pin, hands the
 * part's items to the adapter and redraws through showPinData. All the state it touches lives on
 * dialogPin and its activity, so it should be started only after the current part's data is in
 * place.
 */
package com.valtavia.wxl.musicapp.ui.main.activity

import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.info.MessageInfo

class VideoPinNewPartThread internal constructor(private val dialogPin: VideoPinClickListener) : Thread() {

    override fun run() {
        // Prepares a Looper for this thread; it is quit before Looper.loop at the end.
        Looper.prepare()

        //延迟500毫秒再更新界面
        try {
            // If the sleep is interrupted, the trace is printed and the update still runs, only
            // sooner.
            sleep(500)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        dialogPin.activity.runOnUiThread {
            //下一题，点击之后可以再次点击
            dialogPin.activity.findViewById<LinearLayout>(R.id.linear_pin_left).isClickable = true
            dialogPin.activity.findViewById<LinearLayout>(R.id.linear_pin_left).isFocusable = true
            // With four parts and position_pin 2, this advances to part 3; at position_pin 3 only
            // the button is re-enabled.
            if (dialogPin.activity.position_pin < dialogPin.activity.info_2!!.melody.size - 1) {
                //说明没有到最后一题
                dialogPin.arrayListTitle.element.clear()

                // The write to array_pin[position_pin] below lands on the new placeholder only if
                // array_pin held one entry per earlier part before the add.
                dialogPin.activity.position_pin++
                dialogPin.activity.pin_position++
                dialogPin.activity.array_pin.add(MessageInfo())
                //先将答案插入
                var count = 0
                for (i in dialogPin.activity.info_2!!.melody[dialogPin.activity.position_pin].indices) {

                    if (dialogPin.activity.info_2!!.melody[dialogPin.activity.position_pin][i].status == 1) {
                        // Each status-1 item overwrites the same slot, so the last one wins; count
                        // only shows whether any item matched.
                        count++
                        val answerIntoInfo = MessageInfo()
                        answerIntoInfo.answer = dialogPin.activity.info_2!!.melody[dialogPin.activity.position_pin][i].path
                        answerIntoInfo.status = dialogPin.activity.info_2!!.melody[dialogPin.activity.position_pin][i].id
                        answerIntoInfo.height = dialogPin.activity.height
                        answerIntoInfo.width = dialogPin.activity.info_2!!.melody[dialogPin.activity.position_pin][i].width
                        answerIntoInfo.all_width = dialogPin.activity.info_2!!.melody[dialogPin.activity.position_pin][i].all_width
                        dialogPin.activity.array_pin[dialogPin.activity.position_pin] = answerIntoInfo
                    }
                    dialogPin.activity.info_2!!.melody[dialogPin.activity.position_pin][i].height = dialogPin.activity.height
                }
                // With no marked answer, a blank entry with status 0 is stored, sized from item 0,
                // so this path needs the part to have at least one item.
                if (count == 0) {
                    val answerIntoInfo = MessageInfo()
                    answerIntoInfo.answer = ""
                    answerIntoInfo.status = 0
                    answerIntoInfo.height = dialogPin.activity.height
                    answerIntoInfo.width = dialogPin.activity.info_2!!.melody[dialogPin.activity.position_pin][0].width
                    answerIntoInfo.all_width = dialogPin.activity.info_2!!.melody[dialogPin.activity.position_pin][0].all_width
                    dialogPin.activity.array_pin[dialogPin.activity.position_pin] = answerIntoInfo
                }
                dialogPin.arrayListTitle.element = ArrayList()
                dialogPin.arrayListTitle.element.addAll(dialogPin.activity.info_2!!.melody[dialogPin.activity.position_pin])
                dialogPin.adapter.element.updateDataClear(dialogPin.arrayListTitle.element)
                dialogPin.activity.showPinData(dialogPin.activity.array_pin, dialogPin.activity.pin_position, dialogPin.activity.position_pin)
                val allCount = dialogPin.activity.findViewById<TextView>(R.id.text_title_count)
                // The shown number is one-based: position_pin 2 reads as part 3.
                allCount.text = "请输入第" + (dialogPin.activity.position_pin + 1) + "部分"
            }
        }
        //注意循环起来
        // Nothing is posted to this thread's own looper: it is quit, so loop() returns and the thread ends.
        Looper.myLooper()?.quit()
        Looper.loop()
    }
}
