package com.valtavia.wxl.musicapp.ui.study.activity

import com.valtavia.wxl.musicapp.info.MessageInfo

/**
 * Equal y values compare as 0, so a stable sort keeps their input order.
 */
internal object CollectionKeysBackOrder : Comparator<MessageInfo> {
     override fun compare(a: MessageInfo,
                          b: MessageInfo): Int {
        // Sorts by y, largest first: y values 1, 4 become 4, 1.
        return b.y.compareTo(a.y)
    }
}
