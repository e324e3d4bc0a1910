/*
 * Advances the pin screen to the next melody part after a half-second pause, reusing the array_pin
 * slot already present for that part. The worker thread only supplies the delay, and all view and
 * activity changes run inside runOnUiThread. When a later part exists, position_pin and
 * pin_position each go up by one. The part's items are folded into array_pin[position_pin], the
 * listener's title list and adapter are refilled, and showPinData redraws the pin area.
 */
package com.valtavia.wxl.musicapp.ui.study.activity

import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.info.MessageInfo
import com.valtavia.wxl.musicapp.info.QuestionInfo

/**
 * Same sequence as CollectionPinNewPartThread, but array_pin is not grown here, so it must
 * already hold an element at the new position_pin.
 */
class CollectionPinAnsweredPartThread(private val listener: CollectionPinClickListener) : Thread() {
    override fun run() {
        // The Looper is quit once the work is posted, so loop() below returns and the thread ends.
        Looper.prepare();
        // Wait briefly, then move on to the next melody part on the UI thread
        try {
            Thread.sleep(500);
        } catch (e: InterruptedException) {
            e.printStackTrace();
        }
        listener.activity.runOnUiThread{
            listener.activity.findViewById<LinearLayout>(R.id.linear_pin_left).isClickable=true
            listener.activity.findViewById<LinearLayout>(R.id.linear_pin_left).isFocusable=true

            // With 3 parts and position_pin 1, the check is 1 < 2, so it moves to index 2; at
            // position_pin 2 the check fails and only the left panel is re-enabled.
            if (listener.activity.position_pin < listener.activity.info_2!!.melody.size - 1) {
                listener.arrayListTitle.clear()
                listener.activity.position_pin++
                listener.activity.pin_position++
                listener.activity.log("position_pin===================>" + listener.activity.position_pin)
                var content_count=0
                // Each status 1 item overwrites the same slot, so the last one decides answer (its
                // path), status (its id) and widths; every item also gets the activity's height.
                for(i in 0 until listener.activity.info_2!!.melody[listener.activity.position_pin].size){
                    if (listener.activity.info_2!!.melody[listener.activity.position_pin][i].status==1){
                        content_count++;
                        var infos= MessageInfo()
                        infos.answer=listener.activity.info_2!!.melody[listener.activity.position_pin][i].path
                        infos.status=listener.activity.info_2!!.melody[listener.activity.position_pin][i].id
                        infos.height=listener.activity.height
                        infos.width=listener.activity.info_2!!.melody[listener.activity.position_pin][i].width
                        infos.all_width=listener.activity.info_2!!.melody[listener.activity.position_pin][i].all_width
                        listener.activity.array_pin[listener.activity.position_pin]=infos
                    }
                    listener.activity.info_2!!.melody[listener.activity.position_pin][i].height=listener.activity.height
                }
                // When no item has status 1, a blank status 0 entry sized from the part's first
                // item is stored, which throws for an empty part.
                if (content_count==0){
                    var infos= MessageInfo()
                    infos.answer=""
                    infos.status=0
                    infos.height=listener.activity.height
                    infos.width=listener.activity.info_2!!.melody[listener.activity.position_pin][0].width
                    infos.all_width=listener.activity.info_2!!.melody[listener.activity.position_pin][0].all_width
                    listener.activity.array_pin[listener.activity.position_pin]=infos
                }

                // The adapter gets a fresh copy of the part, while the clear() above only emptied
                // the listener's previous list object.
                listener.arrayListTitle = ArrayList<QuestionInfo.MelodyBean>()
                listener.arrayListTitle.addAll(listener.activity.info_2!!.melody[listener.activity.position_pin])
                listener.adapter.updateDataClear(listener.arrayListTitle)
                listener.activity.showPinData(listener.activity.array_pin,listener.activity.pin_position,listener.activity.position_pin)
                val text_title_count = listener.activity.findViewById(R.id.text_title_count) as TextView
                // Shows the 1-based part number, so position_pin 2 reads as part 3.
                text_title_count.text = "请输入第" + (listener.activity.position_pin + 1) + "部分"
            }
        }
        Looper.myLooper()?.quit()
        Looper.loop();
    }
}
