package com.valtavia.wxl.musicapp.ui.main.activity

import com.valtavia.wxl.musicapp.info.MessageInfo

/**
 * Sorts by y descending by swapping the compared arguments.
 * The same order as questionKeysBackOrder; no screen uses this copy.
 */
val questionSpareKeysBackOrder = Comparator<MessageInfo> { info, info2 ->
    return@Comparator info2.`y`.compareTo(info.`y`)
}
