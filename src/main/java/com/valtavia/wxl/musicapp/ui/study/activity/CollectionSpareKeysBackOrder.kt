package com.valtavia.wxl.musicapp.ui.study.activity

import com.valtavia.wxl.musicapp.info.MessageInfo

/**
 * The same order as CollectionKeysBackOrder; no screen uses this copy.
 */
internal object CollectionSpareKeysBackOrder : Comparator<MessageInfo> {
     /**
      * Equal y values compare as 0, so a stable sort keeps their input order.
      */
     override fun compare(a: MessageInfo,
                          b: MessageInfo): Int {
        // Sorts by y, largest first: for example 0, 6, 3 become 6, 3, 0.
        return b.y.compareTo(a.y)
    }
}
