package com.valtavia.wxl.musicapp.ui.main.activity

import kotlin.jvm.internal.Ref

/**
 * The advance to the next part when an earlier part was tapped: VideoPinAnsweredPartThread's
 * work, on the pin listener's own shared list and adapter.
 */
@Suppress("UNCHECKED_CAST")
internal class VideoPinAnsweredPartTask(listener: VideoPinClickListener) : Thread(VideoPinAnsweredPartThread(VideoPinPanel(
        listener.activity,
        listener.arrayListTitle as Ref.ObjectRef<ArrayList<Any>>,
        listener.adapter as Ref.ObjectRef<Any>)))
