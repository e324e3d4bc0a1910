/*
 * Accepts item taps and long presses through ItemClickListener and ignores both, since each
 * handler body is empty.
 */
package com.valtavia.wxl.musicapp.ui.study.activity

import com.evsaria.forum.ui.listener.ItemClickListener

internal class BoxesClickListener() : ItemClickListener {
    override fun onItemClick(position: Int) {

    }

    override fun onLongClick(position: Int) {

    }

}
