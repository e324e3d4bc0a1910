/*
 * Sorts MessageInfo entries by course_id in descending order by swapping the operands, so larger
 * values come first.
 */
package com.valtavia.wxl.musicapp.ui.study.activity

import com.valtavia.wxl.musicapp.info.MessageInfo

internal object CollectionDuoOrder : Comparator<MessageInfo> {
     override fun compare(a: MessageInfo, b: MessageInfo): Int {
        return b.course_id.compareTo(a.course_id)
    }
}
