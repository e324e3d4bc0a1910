/*
 * Sorts MessageInfo entries by course_id from largest to smallest, since rhs is compared against
 * lhs; equal values compare as 0.
 */
package com.valtavia.wxl.musicapp.ui.main.activity

import com.valtavia.wxl.musicapp.info.MessageInfo

internal object QuestionJianDuoOrder : Comparator<MessageInfo> {
    override fun compare(lhs: MessageInfo, rhs: MessageInfo): Int {
        return rhs.course_id.compareTo(lhs.course_id)
    }
}
