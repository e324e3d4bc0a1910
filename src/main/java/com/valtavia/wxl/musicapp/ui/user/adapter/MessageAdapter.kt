/*
 * Displays ContentInfo entries as plain text rows from item_system, writing the title and content
 * into two TextViews that are looked up once per VH. No styling depends on the entry's state; each
 * bind just copies the two strings.
 */
package com.valtavia.wxl.musicapp.ui.user.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.BaseAdapter
import com.valtavia.wxl.musicapp.info.ContentInfo

class MessageAdapter(context: Context, list: ArrayList<ContentInfo>, click: View.OnClickListener) : BaseAdapter<ContentInfo>(context, list, click) {
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_system, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val info = list.get(position)
        // Both fields are overwritten on every bind, so a reused holder shows only the current
        // entry's text.
        vh.text_message_content.text = info.content
        vh.text_message_title.setText(info.title)
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val text_message_title = view.findViewById<TextView>(R.id.text_message_title)
        val text_message_content = view.findViewById<TextView>(R.id.text_message_content)
    }
}
