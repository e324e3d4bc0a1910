/*
 * Returns the shared counter's current value minus one, read at each call.
 */
package com.valtavia.wxl.musicapp.ui.main.activity

import kotlin.jvm.internal.Ref

internal class VideoPreviousPlace (private val position: Ref.IntRef) : () -> Int {

    override fun invoke() = position.element-1
}
