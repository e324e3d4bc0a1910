/*
 * Declares the callbacks a list uses to report taps and long presses by item position.
 */
package com.evsaria.forum.ui.listener

interface ItemClickListener {
    fun onItemClick(position: Int)
    fun onLongClick(position: Int)
}
