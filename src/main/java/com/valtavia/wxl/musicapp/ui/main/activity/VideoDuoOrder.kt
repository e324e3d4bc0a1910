/*
 * Sorts MessageInfo items by course_id, largest first; a null item throws NullPointerException.
 */
package com.valtavia.wxl.musicapp.ui.main.activity

import com.valtavia.wxl.musicapp.info.MessageInfo

object VideoDuoOrder : Comparator<MessageInfo> {

    override fun compare(o1: MessageInfo?, o2: MessageInfo?): Int {
        return o2!!.course_id.compareTo(o1!!.course_id)
    }

}
