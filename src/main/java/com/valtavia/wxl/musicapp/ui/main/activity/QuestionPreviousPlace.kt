/*
 * Callable that reads position_zu on each call and returns one less than its current value.
 */
package com.valtavia.wxl.musicapp.ui.main.activity

import kotlin.jvm.internal.Ref

class QuestionPreviousPlace(private val position_zu: Ref.IntRef) : () -> Int {
    override operator fun invoke(): Int {
        return position_zu.element - 1
    }
}
