/*
 * Orders MessageInfo items by descending y; comparing a null item throws NullPointerException.
 */
package com.valtavia.wxl.musicapp.ui.main.activity

import com.valtavia.wxl.musicapp.info.MessageInfo

object VideoStaffOrder : Comparator<MessageInfo> {
    override fun compare(o1: MessageInfo?, o2: MessageInfo?): Int {
        return o2!!.y.compareTo(o1!!.y)
    }
}
