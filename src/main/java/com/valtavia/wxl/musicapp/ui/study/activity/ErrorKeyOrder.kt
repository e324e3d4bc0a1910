package com.valtavia.wxl.musicapp.ui.study.activity

import com.valtavia.wxl.musicapp.info.MessageInfo

// Orders the keys by y, largest first
internal object ErrorKeyOrder : Comparator<MessageInfo> {
    /**
     * Arguments are reversed, so y values sort descending: 5, 3, 1.
     */
    override fun compare(info: MessageInfo, info1: MessageInfo): Int {
        // Equal y values compare as 0 and keep their order, as Collections.sort is stable.
        return info1.y.compareTo(info.y)
    }

}
