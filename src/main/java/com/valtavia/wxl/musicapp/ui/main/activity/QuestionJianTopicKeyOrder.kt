/*
 * Sorts MessageInfo entries by y from largest to smallest, the same order as QuestionJianKeyOrder
 * and QuestionJianStaffOrder.
 */
package com.valtavia.wxl.musicapp.ui.main.activity

import com.valtavia.wxl.musicapp.info.MessageInfo

internal object QuestionJianTopicKeyOrder : Comparator<MessageInfo> {
    override fun compare(lhs: MessageInfo, rhs: MessageInfo): Int {
        return rhs.y.compareTo(lhs.y)
    }
}
