/*
 * Orders MessageInfo entries by course_id, largest first, by swapping the compareTo operands.
 */
package com.valtavia.wxl.musicapp.ui.main.activity

import com.valtavia.wxl.musicapp.info.MessageInfo

val questionDuoOrder = Comparator<MessageInfo> { info, info2 ->
    return@Comparator info2.course_id.compareTo(info.course_id)
}
