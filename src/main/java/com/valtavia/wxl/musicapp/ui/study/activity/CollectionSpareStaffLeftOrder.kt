package com.valtavia.wxl.musicapp.ui.study.activity

import com.valtavia.wxl.musicapp.info.MessageInfo

/**
 * The same order as CollectionStaffLeftOrder; no screen uses this copy.
 */
internal object CollectionSpareStaffLeftOrder : Comparator<MessageInfo> {
     /**
      * Equal y values compare as 0, so a stable sort keeps their input order.
      */
     override fun compare(a: MessageInfo,
                          b: MessageInfo): Int {
        // Sorts by y in descending order: y values 8, 2 stay 8, 2.
        return b.y.compareTo(a.y)
    }
}
