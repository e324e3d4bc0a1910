/*
 * Function0 that returns the value before position_zu's element, read at each call, so element 3
 * gives 2 and element 0 gives -1.
 */
package com.valtavia.wxl.musicapp.ui.main.activity

import kotlin.jvm.internal.Ref

internal class QuestionXuanPreviousPlace(private val position_zu: Ref.IntRef) : Function0<Int> {

    override fun invoke(): Int {
        return position_zu.element - 1
    }

}
