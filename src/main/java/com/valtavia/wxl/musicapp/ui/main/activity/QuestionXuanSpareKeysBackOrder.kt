package com.valtavia.wxl.musicapp.ui.main.activity

import com.valtavia.wxl.musicapp.info.MessageInfo
import java.util.Comparator

/**
 * Orders messages by y, largest first, by comparing o2 against o1.
 * The same order as QuestionXuanKeysBackOrder; no screen uses this copy.
 */
internal object QuestionXuanSpareKeysBackOrder: Comparator<MessageInfo> {

    /**
     * Equal y compares as 0. For y 2 and 7, 7 sorts first.
     */
    override fun compare(o1: MessageInfo, o2: MessageInfo): Int {
        return o2.y.compareTo(o1.y)
    }

}
