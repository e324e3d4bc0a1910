package com.valtavia.wxl.musicapp.ui.study.activity

import com.valtavia.wxl.musicapp.info.MessageInfo

// Orders answers by y, largest first
internal object AnswerYComparator : Comparator<MessageInfo> {
    /**
     * Arguments are reversed, so y values sort descending: 5, 3, 1.
     */
    override fun compare(user1: MessageInfo, user2: MessageInfo): Int {
        return user2.y.compareTo(user1.y)
    }

}
