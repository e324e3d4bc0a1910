package com.valtavia.wxl.musicapp.ui.study.activity

import kotlin.jvm.internal.Ref

/**
 * Holds the shared IntRef rather than its value, so changes made elsewhere are seen.
 */
internal class CollectionPreviousPlace(private val position: Ref.IntRef) : () -> Int {
    override fun invoke(): Int {
        // Reads position on each call, so later changes show; position 0 gives -1.
        return position.element - 1
    }
}
