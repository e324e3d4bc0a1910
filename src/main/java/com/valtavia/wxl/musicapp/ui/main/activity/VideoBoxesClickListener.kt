/*
 * Implements ItemClickListener with empty handlers, so taps and long presses on boxes do nothing.
 */
package com.valtavia.wxl.musicapp.ui.main.activity

import com.evsaria.forum.ui.listener.ItemClickListener

class VideoBoxesClickListener : ItemClickListener{
    override fun onItemClick(position: Int) {

    }

    override fun onLongClick(position: Int) {

    }
}
