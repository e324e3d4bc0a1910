package com.valtavia.wxl.musicapp.ui.main.activity

import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView

import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.info.MessageInfo

import java.util.ArrayList

// Waits briefly, then moves the pin dialog on to the next melody part on the UI thread.
class PinNextThread(private val owner: DialogPinItemClickListener) : Thread() {
    override fun run() {
        Looper.prepare()
        try {
            // The 500 ms pause runs before the UI update. An interrupt is only logged and the step
            // still happens.
            sleep(500)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        // View and adapter changes must happen on the UI thread.
        owner.getActivity().runOnUiThread(Runnable {
            val view =
                owner.getActivity().findViewById<LinearLayout>(R.id.linear_pin_left)
            view.setClickable(true)
            val view1 =
                owner.getActivity().findViewById<LinearLayout>(R.id.linear_pin_left)
            view1.setFocusable(true)
            // Advances only while another part remains, so on the last part nothing changes and
            // the dialog stays where it is.
            if (owner.getActivity().positionPin < owner.getActivity().info2!!.melody.size - 1) {
                owner.getTitlelist().clear()
                owner.getActivity().positionPin++
                owner.getActivity().pinPosition++
                owner.getActivity().log("position_pin===================>" + owner.getActivity().positionPin)
                val size = owner.getActivity().info2!!.melody[owner.getActivity().positionPin].size
                var i = 0
                var k = 0
                while (k < size) {
                    // Status 1 marks the chosen item. Each match overwrites the same arrayPin
                    // slot, so if several match, the last one wins.
                    if (owner.getActivity().info2!!.melody[owner.getActivity().positionPin][k].status == 1) {
                        i++
                        val bean = MessageInfo()
                        bean.answer =
                            owner.getActivity()
                                .info2!!.melody[owner.getActivity().positionPin][k].path
                        bean.status =
                            owner.getActivity().info2!!.melody[owner.getActivity().positionPin][k].id
                        bean.height = owner.getActivity().height
                        bean.width = owner.getActivity()
                            .info2!!.melody[owner.getActivity().positionPin][k].width
                        bean.all_width = owner.getActivity()
                            .info2!!.melody[owner.getActivity().positionPin][k].all_width
                        owner.getActivity().arrayPin.set(owner.getActivity().positionPin, bean)
                    }
                    // Every item of the new part gets the activity height, whether or not it was
                    // chosen.
                    owner.getActivity()
                        .info2!!.melody[owner.getActivity().positionPin][k].height =
                        owner.getActivity().height
                    k++
                }
                // When no item is chosen, a placeholder with an empty answer and status 0 fills
                // the slot. Its widths come from item 0, so the part must not be empty.
                if (i == 0) {
                    val bean = MessageInfo()
                    bean.answer = ""
                    bean.status = 0
                    bean.height = owner.getActivity().height
                    bean.width =
                        owner.getActivity().info2!!.melody[owner.getActivity().positionPin][0].width
                    bean.all_width =
                        owner.getActivity().info2!!.melody[owner.getActivity().positionPin][0].all_width
                    owner.getActivity().arrayPin.set(owner.getActivity().positionPin, bean)
                }
                // Swaps in a new list rather than reusing the one cleared above, then fills it
                // with the new part's items.
                owner.setTitlelist(ArrayList())
                owner.getTitlelist().addAll(owner.getActivity().info2!!.melody[owner.getActivity().positionPin])
                owner.getAdapter().updateDataClear(owner.getTitlelist())
                owner.getActivity()
                    .showPinData(
                        owner.getActivity().arrayPin,
                        owner.getActivity().pinPosition,
                        owner.getActivity()
                            .positionPin
                    )
                val textView =
                    owner.getActivity().findViewById<TextView>(R.id.text_title_count)
                // The part number is shown 1-based, so positionPin 2 shows part 3.
                textView.setText("请输入第" + (owner.getActivity().positionPin + 1) + "部分")
            }
        })
        // Pairs with Looper.prepare above. This thread keeps looping after the update is posted.
        Looper.loop()
    }
}
