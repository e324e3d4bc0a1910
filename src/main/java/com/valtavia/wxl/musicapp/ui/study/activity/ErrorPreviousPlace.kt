/*
 * Function object returning the index before the shared IntRef's value: 4 gives 3.
 */
package com.valtavia.wxl.musicapp.ui.study.activity

import kotlin.jvm.internal.Ref

internal class ErrorPreviousPlace(private val position: Ref.IntRef) : () -> Int {
    override fun invoke(): Int {
        return position.element - 1
    }
}
