/*
 * Shows a numbered list of MessageInfo entries in a RecyclerView, one row per entry with its
 * title. onCreateView inflates the row layout, VH looks up its two text views, onBindViewHolder
 * fills them for a position, and onUpdateHolder does nothing with payloads.
 */
package com.valtavia.wxl.musicapp.ui.study.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.BaseAdapter
import com.valtavia.wxl.musicapp.info.MessageInfo

class CollectionAdapter(
    context: Context,
    list: ArrayList<MessageInfo>,
    click: View.OnClickListener
) : BaseAdapter<MessageInfo>(context, list, click) {
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(inflater.inflate(R.layout.item_collection, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val info = list[position]
        // Numbers start at 1, so position 0 shows "1"; the number comes from the row's place in
        // list, not from any field of the entry.
        vh.text_number.text = (position + 1).toString() + ""
        vh.text_main_title.text = info.title
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {

    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val  text_number: TextView = view.findViewById(R.id.text_number)
        val  text_main_title: TextView = view.findViewById(R.id.text_main_title)
    }


}
