/*
 * Stateless singleton comparator that sorts MessageInfo lists so higher y values come first.
 */
package com.valtavia.wxl.musicapp.ui.main.activity

import com.valtavia.wxl.musicapp.info.MessageInfo
import java.util.Comparator

// Orders messages by y, largest first
internal object QuestionXuanKeyOrder: Comparator<MessageInfo> {

    override fun compare(o1: MessageInfo, o2: MessageInfo): Int {
        // Swapping o1 and o2 reverses natural order, and equal y values return 0.
        return o2.y.compareTo(o1.y)
    }

}
