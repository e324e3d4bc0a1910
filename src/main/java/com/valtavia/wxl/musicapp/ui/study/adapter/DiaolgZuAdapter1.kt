/*
 * Renders MessageInfo entries as name chips, each styled as chosen or not by its status field. VH
 * holds the row container and name label from the inflated layout, and onBindViewHolder restyles
 * both on every bind.
 */
package com.valtavia.wxl.musicapp.ui.study.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.BaseAdapter
import com.valtavia.wxl.musicapp.info.MessageInfo

class DiaolgZuAdapter1(
    context: Context,
    list: ArrayList<MessageInfo>,
    click: View.OnClickListener
) : BaseAdapter<MessageInfo>(context, list, click) {
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(inflater.inflate(R.layout.item_jian_zu, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val info = list[position]
        // Both branches set the background and the text colour, so a recycled row that showed a
        // chosen entry is fully reset when bound to an unchosen one; status 1 gives the green
        // look, and any other value, including 0, gives the grey one.
        if (info.status == 1) {
            vh.relative_all.setBackgroundResource(R.drawable.btn_green)
            vh.text_name.setTextColor(context.resources.getColor(R.color.white))
        } else {
            vh.relative_all.setBackgroundResource(R.drawable.btn_grey_zheng)
            vh.text_name.setTextColor(context.resources.getColor(R.color.grey6))
        }
        // The name is set whatever the status, so the label always matches the entry at this
        // position.
        vh.text_name.text = info.name
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {

    }

    inner class VH internal constructor(view: View) : RecyclerView.ViewHolder(view) {
        val  relative_all: RelativeLayout = view.findViewById(R.id.relative_all)
        val  text_name: TextView = view.findViewById(R.id.text_name)
    }
}
