/*
 * Sorts messages by course_id descending, since arguments are swapped: 7 precedes 3.
 */
package com.valtavia.wxl.musicapp.ui.study.activity

import com.valtavia.wxl.musicapp.info.MessageInfo

internal object ErrorDuoOrder : Comparator<MessageInfo> {
    override fun compare(info: MessageInfo, info1: MessageInfo): Int {
        return info1.course_id.compareTo(info.course_id)
    }
}
