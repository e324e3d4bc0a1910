package com.valtavia.wxl.musicapp.ui.main.activity

import com.valtavia.wxl.musicapp.info.MessageInfo
import java.util.Comparator

// Orders messages by course id, largest first
internal object QuestionXuanDuoOrder: Comparator<MessageInfo> {

    override fun compare(o1: MessageInfo, o2: MessageInfo): Int {
        // Course id 5 sorts before 2, and equal ids compare as 0.
        return o2.course_id.compareTo(o1.course_id)
    }

}
