package com.valtavia.wxl.musicapp.ui.study.activity

import com.valtavia.wxl.musicapp.info.MessageInfo

/**
 * Equal y values compare as 0, so a stable sort keeps their input order.
 */
internal object CollectionStaffLeftOrder : Comparator<MessageInfo> {
     override fun compare(a: MessageInfo,
                          b: MessageInfo): Int {
        // Sorts by y in descending order: y values 2, 7 become 7, 2.
        return b.y.compareTo(a.y)
    }
}
