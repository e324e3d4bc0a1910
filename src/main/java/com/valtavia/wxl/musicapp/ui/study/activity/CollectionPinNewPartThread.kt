/*
 * Moves the pin screen to the next melody part after a half-second pause, appending a fresh slot
 * to array_pin for it. A background thread only supplies the delay, and all view and activity
 * changes run inside runOnUiThread. When a later part exists, position_pin and pin_position each
 * go up by one and the part's items are folded into the new array_pin entry. The listener's title
 * list and adapter are then refilled, and showPinData redraws the pin area. At the last part, only
 * the left panel's click and focus are restored.
 */
package com.valtavia.wxl.musicapp.ui.study.activity

import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.info.MessageInfo
import com.valtavia.wxl.musicapp.info.QuestionInfo

class CollectionPinNewPartThread(private val listener: CollectionPinClickListener): Thread() {
    override fun run() {
        // The Looper is prepared here and quit once the work is posted, so loop() at the end
        // returns and the thread ends.
        Looper.prepare();
        // Wait briefly, then move on to the next melody part on the UI thread
        try {
            Thread.sleep(500);
        } catch (e:InterruptedException) {
            e.printStackTrace();
        }
        listener.activity.runOnUiThread{
            listener.activity.findViewById<LinearLayout>(R.id.linear_pin_left).isClickable=true
            listener.activity.findViewById<LinearLayout>(R.id.linear_pin_left).isFocusable=true

            if (listener.activity.position_pin < listener.activity.info_2!!.melody.size - 1) {
                listener.arrayListTitle.clear()
                listener.activity.position_pin++
                listener.activity.pin_position++
                listener.activity.array_pin.add(MessageInfo())
                var content_count=0
                // Where several items have status 1, each overwrites the slot, so the last one
                // supplies the path, id and widths.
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
                // With no status 1 item, a blank status 0 entry sized from item 0 is stored, so an
                // empty part throws here.
                if (content_count==0){
                    var infos= MessageInfo()
                    infos.answer=""
                    infos.status=0
                    infos.height=listener.activity.height
                    infos.width=listener.activity.info_2!!.melody[listener.activity.position_pin][0].width
                    infos.all_width=listener.activity.info_2!!.melody[listener.activity.position_pin][0].all_width
                    listener.activity.array_pin[listener.activity.position_pin]=infos
                }

                // A fresh list copy of the part goes to the adapter, while clear() above emptied
                // the previous list object.
                listener.arrayListTitle = ArrayList<QuestionInfo.MelodyBean>()
                listener.arrayListTitle.addAll(listener.activity.info_2!!.melody[listener.activity.position_pin])
                listener.adapter.updateDataClear(listener.arrayListTitle)
                listener.activity.showPinData(listener.activity.array_pin,listener.activity.pin_position,listener.activity.position_pin)
                val text_title_count = listener.activity.findViewById(R.id.text_title_count) as TextView
                text_title_count.text = "请输入第" + (listener.activity.position_pin + 1) + "部分"
            }
        }
        Looper.myLooper()?.quit()
        Looper.loop();
    }
}
