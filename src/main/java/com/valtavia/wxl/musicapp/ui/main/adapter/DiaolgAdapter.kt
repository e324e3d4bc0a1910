/*
 * Shows a list of MessageInfo entries in item_jian rows, writing each entry's name and key into
 * two text views. onCreateView inflates the row, VH looks its views up once, and onBindViewHolder
 * fills them from the inherited list at the given position. The click listener is only passed on
 * to the base class here.
 */
package com.valtavia.wxl.musicapp.ui.main.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.BaseAdapter
import com.valtavia.wxl.musicapp.info.MessageInfo

class DiaolgAdapter(context: Context, list: ArrayList<MessageInfo>, click: View.OnClickListener) : BaseAdapter<MessageInfo>(context, list, click) {
    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {

    }

    /**
     * Only the two labels are written, and both are overwritten on every bind, so a recycled row
     * shows no text from its previous entry.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as VH
        val info = list[position]
        h.text_name.text = info.name
        h.text_key.text = info.key

    }

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(inflater.inflate(R.layout.item_jian, parent, false))
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val text_key: TextView = view.findViewById(R.id.text_key)
        val text_name: TextView = view.findViewById(R.id.text_name)
        val relative_jian: RelativeLayout = view.findViewById(R.id.relative_jian)

    }
}
