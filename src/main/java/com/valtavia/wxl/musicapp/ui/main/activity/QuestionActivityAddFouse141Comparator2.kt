package com.valtavia.wxl.musicapp.ui.main.activity

import com.valtavia.wxl.musicapp.info.MessageInfo

/**
 * Sorts by y descending by swapping the compared arguments.
 */
val comparator_14_1_2 = Comparator<MessageInfo> { info, info2 ->
    return@Comparator info2.`y`.compareTo(info.`y`)
}
