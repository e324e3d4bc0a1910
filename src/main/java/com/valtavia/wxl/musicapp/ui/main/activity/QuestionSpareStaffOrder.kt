package com.valtavia.wxl.musicapp.ui.main.activity

import com.valtavia.wxl.musicapp.info.MessageInfo

/**
 * Sorts by y descending; entries with equal y keep the order the sort gives them.
 * The same order as questionStaffOrder; no screen uses this copy.
 */
val questionSpareStaffOrder = Comparator<MessageInfo> { info, info2 ->
    return@Comparator info2.`y`.compareTo(info.`y`)
}
