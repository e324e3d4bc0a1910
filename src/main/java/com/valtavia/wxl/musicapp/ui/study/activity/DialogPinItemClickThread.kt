package com.valtavia.wxl.musicapp.ui.study.activity

import android.annotation.SuppressLint
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView

import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.info.MessageInfo

@SuppressLint("SetTextI18n")
internal class DialogPinItemClickThread(private val pin: ErrorActivityDialogPin4) : Thread() {
    override fun run() {
        // loop() below needs a Looper prepared on this thread.
        Looper.prepare()
        try {
            // Waits 500 ms before re-enabling the left button, so quick repeated taps are held
            // off.
            Thread.sleep(500)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        pin.activity.runOnUiThread {
            pin.activity.findViewById<LinearLayout>(R.id.linear_pin_left).isClickable = true
            pin.activity.findViewById<LinearLayout>(R.id.linear_pin_left).isFocusable = true
            // Advances only while another melody part remains; on the last part nothing changes.
            if (pin.activity.position_pin < pin.activity.info_2!!.melody.size - 1) {
                ((pin.arrayListTitle!!)as ArrayList<*>).clear()
                pin.activity.position_pin++
                pin.activity.pin_position++
                pin.activity.array_pin.add(MessageInfo())
                val size3 = pin.activity.info_2!!.melody[pin.activity.position_pin].size
                var size_status_one3 = 0
                // Counts the selected entries in the new part. When several are selected, the last
                // one is kept in array_pin. Every entry also gets the activity height.
                for (j2 in 0 until size3) {
                    //选择器中的小部分是否点击选择答案
                    if (pin.activity.info_2!!.melody[pin.activity.position_pin][j2].status == 1) {
                        size_status_one3++
                        val message = MessageInfo()
                        message.answer = pin.activity.info_2!!.melody[pin.activity.position_pin][j2].path
                        message.status = pin.activity.info_2!!.melody[pin.activity.position_pin][j2].id
                        message.height = pin.activity.height
                        message.width = pin.activity.info_2!!.melody[pin.activity.position_pin][j2].width
                        message.all_width = pin.activity.info_2!!.melody[pin.activity.position_pin][j2].all_width
                        pin.activity.array_pin[pin.activity.position_pin] = message
                    }
                    pin.activity.info_2!!.melody[pin.activity.position_pin][j2].height = pin.activity.height
                }
                // With no selection, an empty-answer placeholder sized from the first entry is
                // stored, so the part must have at least one entry.
                if (size_status_one3 == 0) {
                    val message = MessageInfo()
                    message.answer = ""
                    message.status = 0
                    message.height = pin.activity.height
                    message.width = pin.activity.info_2!!.melody[pin.activity.position_pin][0].width
                    message.all_width = pin.activity.info_2!!.melody[pin.activity.position_pin][0].all_width
                    pin.activity.array_pin[pin.activity.position_pin] = message
                }
                // A fresh list is handed to the adapter, not the one cleared above.
                pin.arrayListTitle = ArrayList()
                pin.arrayListTitle!!.addAll(pin.activity.info_2!!.melody[pin.activity.position_pin])
                pin.adapter!!.updateDataClear(pin.arrayListTitle!!)
                pin.activity.showPinData(pin.activity.array_pin, pin.activity.pin_position, pin.activity.position_pin)
                // position_pin is zero-based, so index 2 shows part 3.
                pin.activity.findViewById<TextView>(R.id.text_title_count).text = "请输入第" + (pin.activity.position_pin + 1) + "部分"
            }
        }
        // loop() keeps this thread running until its looper is quit.
        Looper.loop()
    }
}
