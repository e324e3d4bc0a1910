package com.valtavia.wxl.musicapp.ui.main.activity

import android.os.Looper
import android.widget.LinearLayout
import android.widget.TextView
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.info.MessageInfo
import com.valtavia.wxl.musicapp.info.QuestionInfo
import com.valtavia.wxl.musicapp.ui.main.adapter.DiaolgPinXuanAdapter

/**
 * Waits briefly, then on the UI thread re-enables the left panel and moves the
 * pin dialog on to the next melody part, if there is one.
 */
class VideoPinAnsweredPartThread(private val owner: VideoPinPanel) : Thread() {

    /**
     * Only the wait runs on this thread; every view change is inside runOnUiThread, so the sleep
     * never holds the UI.
     */
    override fun run() {
        // Gives this worker thread its own message queue; it is quit once the UI work is posted,
        // so the loop at the end returns.
        Looper.prepare()
        try {
            // An interrupt is only logged, and the UI update below still runs, just sooner.
            Thread.sleep(500)
        } catch (e: InterruptedException) {
            e.printStackTrace()
        }
        owner.activity.runOnUiThread {
            // linear_pin_left was disabled by the tap in VideoPinClickListener and is enabled
            // again here, even when no next part exists.
            owner.activity.findViewById<LinearLayout>(R.id.linear_pin_left).isClickable = true
            owner.activity.findViewById<LinearLayout>(R.id.linear_pin_left).isFocusable = true
            // Advances only when a later part exists; on the last part the panel is re-enabled and
            // nothing else changes.
            if (owner.activity.position_pin < owner.activity.info_2!!.melody.size - 1) {
                owner.arrayListTitle.element.clear()
                // This path starts only when position_pin < array_pin.size - 1, so after this
                // increment array_pin already has a slot at position_pin, and the writes below
                // stay in range.
                owner.activity.position_pin++
                owner.activity.pin_position++
                owner.activity.log("position_pin===================>" + owner.activity.position_pin)
                // counts the answered entries in the new part
                var count = 0
                // Every entry of the new part gets the activity's height, answered or not.
                for (j in 0 until owner.activity.info_2!!.melody[owner.activity.position_pin].size) {
                    // status 1 is set by VideoPinClickListener on the chosen entry, so it marks a
                    // choice made on an earlier visit to this part.
                    if (owner.activity.info_2!!.melody[owner.activity.position_pin][j].status == 1) {
                        count++
                        val info = MessageInfo()
                        info.setAnswer(owner.activity.info_2!!.melody[owner.activity.position_pin][j].path)
                        // The stored answer's status holds the entry's id, not a 0/1 flag.
                        info.setStatus(owner.activity.info_2!!.melody[owner.activity.position_pin][j].id)
                        info.setHeight(owner.activity.height)
                        info.setWidth(owner.activity.info_2!!.melody[owner.activity.position_pin][j].width)
                        info.setAll_width(owner.activity.info_2!!.melody[owner.activity.position_pin][j].all_width)
                        // Several answered entries overwrite the same slot, so the last one with
                        // status 1 wins.
                        owner.activity.array_pin[owner.activity.position_pin] = info
                    }
                    owner.activity.info_2!!.melody[owner.activity.position_pin][j].height = owner.activity.height
                }
                // With no answered entry, an empty answer sized from the first entry fills the
                // slot; this needs the part to be non-empty.
                if (count == 0) {
                    val info = MessageInfo()
                    info.setAnswer("")
                    info.status = 0
                    info.height = owner.activity.height
                    info.width = owner.activity.info_2!!.melody[owner.activity.position_pin][0].width
                    info.all_width = owner.activity.info_2!!.melody[owner.activity.position_pin][0].all_width
                    owner.activity.array_pin[owner.activity.position_pin] = info
                }
                // A fresh list replaces the one just cleared, so the adapter receives only the new
                // part's entries.
                owner.arrayListTitle.element = ArrayList()
                // The list holds the same MelodyBean objects as info_2, so a status set through
                // either is seen by both.
                owner.arrayListTitle.element.addAll(owner.activity.info_2!!.melody[owner.activity.position_pin])
                (owner.adapter.element as DiaolgPinXuanAdapter).updateDataClear(owner.arrayListTitle.element as ArrayList<QuestionInfo.MelodyBean>)
                // Redraw happens after array_pin is filled, so the display shows the new part's
                // answer.
                owner.activity.showPinData(owner.activity.array_pin, owner.activity.pin_position, owner.activity.position_pin)
                (owner.activity.findViewById(R.id.text_title_count) as TextView).text = "请输入第" + (owner.activity.position_pin + 1) + "部分"
            }
        }
        // Nothing is posted to this thread's own looper: it is quit, so loop() returns and the thread ends.
        Looper.myLooper()?.quit()
        Looper.loop()
    }
}
