package com.valtavia.wxl.musicapp.ui.main.activity

import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView

import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.info.MessageInfo

internal class PinItemClickThread(private val holder: DialogPinHolder) : Thread() {
    override fun run() {
        // The worker thread needs its own Looper before Looper.loop() below; loop() blocks, so
        // this thread never ends on its own.
        Looper.prepare()
        try {
            // The left button stays disabled for this half second, which blocks rapid repeat
            // clicks.
            Thread.sleep(500)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }

        // After a short delay, re-enable the left button and advance to the next melody part
        this.holder.activity.runOnUiThread {
            this.holder.activity.findViewById<LinearLayout>(R.id.linear_pin_left).setClickable(true)
            this.holder.activity.findViewById<LinearLayout>(R.id.linear_pin_left).setFocusable(true)
            // Advances only while a next melody part exists; on the last part nothing changes.
            if (this.holder.activity.position_pin < this.holder.activity.info_2!!.melody.size - 1) {
                this.holder.arrayListTitle!!.clear()
                val activity = this.holder.activity
                activity.position_pin = activity.position_pin + 1
                activity.pin_position = activity.pin_position + 1
                // Appends a placeholder so index position_pin exists before it is overwritten
                // below; this assumes array_pin held exactly position_pin entries.
                activity.array_pin.add(MessageInfo())
                var ispandu = 0
                for (k in this.holder.activity.info_2!!.melody[activity.position_pin].indices) {
                    val messageInfo = this.holder.activity.info_2!!.melody[activity.position_pin][k]
                    var messageInfo_answer: MessageInfo? = null
                    // Status 1 marks the answer item; if several match, the last one wins the
                    // slot.
                    if (messageInfo.status == 1) {
                        ispandu++
                        messageInfo_answer = MessageInfo()
                        messageInfo_answer.answer =
                            this.holder.activity.info_2!!.melody[activity.position_pin][k].path
                        messageInfo_answer.status =
                            this.holder.activity.info_2!!.melody[activity.position_pin][k].id
                        messageInfo_answer.height = activity.height
                        messageInfo_answer.width =
                            this.holder.activity.info_2!!.melody[activity.position_pin][k].width
                        messageInfo_answer.all_width =
                            this.holder.activity.info_2!!.melody[activity.position_pin][k].all_width
                        activity.array_pin[activity.position_pin] = messageInfo_answer
                    }
                    // Every item of the new part takes the activity height, answer or not.
                    this.holder.activity.info_2!!.melody[activity.position_pin][k].height =
                        activity.height
                }
                // With no status-1 item, an empty answer sized from item 0 fills the slot; an
                // empty part throws here.
                if (ispandu == 0) {
                    val messageInfo_answer_position = MessageInfo()
                    messageInfo_answer_position.answer = ""
                    messageInfo_answer_position.status = 0
                    messageInfo_answer_position.height = activity.height
                    messageInfo_answer_position.width =
                        this.holder.activity.info_2!!.melody[activity.position_pin][0].width
                    messageInfo_answer_position.all_width =
                        this.holder.activity.info_2!!.melody[activity.position_pin][0].all_width
                    activity.array_pin[activity.position_pin] = messageInfo_answer_position
                }

                this.holder.arrayListTitle = ArrayList()
                this.holder.arrayListTitle!!.addAll(this.holder.activity.info_2!!.melody[activity.position_pin])
                this.holder.adaPin!!.updateDataClear(this.holder.arrayListTitle!!)
                activity.showPinData(
                    activity.array_pin,
                    activity.pin_position,
                    activity.position_pin
                )
                val count = activity.position_pin + 1
                // The count is one-based, so part index 0 displays as part 1.
                activity.findViewById<TextView>(R.id.text_title_count).text =
                    "请输入第" + count + "部分"
            }

        }

        Looper.loop()

    }
}
