package com.valtavia.wxl.musicapp.ui.main.activity

import com.valtavia.wxl.musicapp.info.MessageInfo

/**
 * Sorts by y descending; entries with equal y keep the order the sort gives them.
 */
val comparator_14_2 = Comparator<MessageInfo> { info, info2 ->
    return@Comparator info2.`y`.compareTo(info.`y`)
}
