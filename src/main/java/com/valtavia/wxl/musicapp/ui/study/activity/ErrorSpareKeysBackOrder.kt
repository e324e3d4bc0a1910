package com.valtavia.wxl.musicapp.ui.study.activity

import com.valtavia.wxl.musicapp.info.MessageInfo

/**
 * Orders messages by y in descending order, because the arguments are swapped.
 * The same order as ErrorKeysBackOrder; no screen uses this copy.
 */
internal object ErrorSpareKeysBackOrder : Comparator<MessageInfo> {
    /**
     * Arguments are swapped: y values 3 and 7 give a positive result, so 7 sorts first.
     */
    override fun compare(info: MessageInfo, info1: MessageInfo): Int {
        return info1.y.compareTo(info.y)
    }
}
