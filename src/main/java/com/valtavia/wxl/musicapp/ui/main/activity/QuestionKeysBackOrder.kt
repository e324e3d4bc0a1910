/*
 * Orders MessageInfo entries by y, largest first, by swapping the compareTo operands.
 */
package com.valtavia.wxl.musicapp.ui.main.activity

import com.valtavia.wxl.musicapp.info.MessageInfo

val questionKeysBackOrder = Comparator<MessageInfo> { info, info2 ->
    return@Comparator info2.`y`.compareTo(info.`y`)
}
