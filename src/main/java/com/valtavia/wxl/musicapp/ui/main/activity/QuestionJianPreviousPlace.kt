/*
 * Each call reads the shared IntRef afresh and returns one less than its current element, so later
 * updates show through, and 0 yields -1.
 */
package com.valtavia.wxl.musicapp.ui.main.activity

import kotlin.jvm.internal.Ref

internal class QuestionJianPreviousPlace(private val position: Ref.IntRef) : () -> Int {
    override fun invoke(): Int {
        return this.position.element - 1
    }
}
