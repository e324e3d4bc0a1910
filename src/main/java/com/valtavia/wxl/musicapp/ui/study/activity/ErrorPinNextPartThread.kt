/*
 * Runs once per start on its own thread. After the pause it posts one block to the UI thread,
 * which re-enables the left pin control and, when a later melody part exists, advances
 * position_pin and pin_position, writes that part's answer into array_pin, refreshes the
 * listener's shared list and adapter, and redraws the pin display. All state it changes lives on
 * the listener's activity or in the listener's Ref holders, so it must be started only after those
 * are set up.
 */
package com.valtavia.wxl.musicapp.ui.study.activity

import android.annotation.SuppressLint
import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView

import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.info.MessageInfo

/**
 * Waits briefly, then moves the pin dialog on to the next melody part on the UI thread.
 */
@SuppressLint("SetTextI18n")
internal class ErrorPinNextPartThread(private val listener: ErrorPinClickListener) : Thread() {


    override fun run() {
        Looper.prepare()
        try {
            // An interrupted sleep only prints the trace; the UI update is still posted.
            sleep(500)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        listener.activity.runOnUiThread {
            listener.activity.findViewById<LinearLayout>(R.id.linear_pin_left).isClickable = true
            listener.activity.findViewById<LinearLayout>(R.id.linear_pin_left).isFocusable = true
            // Advances only below the last index: with 3 parts, position_pin 0 or 1 moves on,
            // while 2 leaves everything except the re-enabled control unchanged.
            if (listener.activity.position_pin < listener.activity.info_2!!.melody.size - 1) {
                listener.arrayListTitle.element.clear()
                listener.activity.position_pin++
                listener.activity.pin_position++
                // Appends a slot when the new part has none yet, so index position_pin exists
                // before it is set below.
                if (listener.activity.array_pin.size <= listener.activity.position_pin) {
                    listener.activity.array_pin.add(MessageInfo())
                }
                listener.activity.log("position_pin===================>" + listener.activity.position_pin)
                val size = listener.activity.info_2!!.melody[listener.activity.position_pin].size
                var count_sucess = 0
                // Each entry with status 1 overwrites the same slot, so when several are set the
                // last one is kept; every entry also gets the activity height.
                for (i in 0 until size) {
                    if ((listener.activity.info_2!!.melody[listener.activity.position_pin])[i].status == 1) {
                        ++count_sucess
                        val info = MessageInfo()
                        info.answer = (listener.activity.info_2!!.melody[listener.activity.position_pin])[i].getPath()
                        info.status = (listener.activity.info_2!!.melody[listener.activity.position_pin])[i].getId()
                        info.height = listener.activity.height
                        info.width = (listener.activity.info_2!!.melody[listener.activity.position_pin])[i].getWidth()
                        info.all_width = (listener.activity.info_2!!.melody[listener.activity.position_pin])[i].getAll_width()
                        listener.activity.array_pin.set(
                            listener.activity.position_pin,
                            info
                        )
                    }
                    (listener.activity.info_2!!.melody[listener.activity.position_pin])[i].height =
                        listener.activity.height
                }

                // No selected entry in this part: store an empty placeholder answer
                if (count_sucess == 0) {
                    val info = MessageInfo()
                    info.answer = ""
                    info.status = 0
                    info.height = listener.activity.height
                    // Widths come from entry 0, so this branch needs the part to have at least one
                    // entry.
                    info.width = (listener.activity.info_2!!.melody[listener.activity.position_pin])[0].getWidth()
                    info.all_width = (listener.activity.info_2!!.melody[listener.activity.position_pin])[0].getAll_width()
                    listener.activity.array_pin.set(
                        listener.activity.position_pin,
                        info
                    )
                }


                // The list was cleared earlier, and a new list is filled from the part and handed
                // to the adapter.
                listener.arrayListTitle.element = ArrayList()
                listener.arrayListTitle.element.addAll(listener.activity.info_2!!.melody[listener.activity.position_pin])
                listener.adapter.element.updateDataClear(listener.arrayListTitle.element)
                listener.activity.showPinData(
                    listener.activity.array_pin,
                    listener.activity.pin_position,
                    listener.activity.position_pin
                )
                val title = listener.activity.findViewById<TextView>(R.id.text_title_count)
                // The title is 1-based: position_pin 1 shows part 2.
                title.text = "请输入第" + (listener.activity.position_pin + 1) + "部分"
            }
        }
        // The UI work is posted, so this Looper is quit and loop() returns: the thread ends.
        Looper.myLooper()?.quit()
        Looper.loop()
    }
}
