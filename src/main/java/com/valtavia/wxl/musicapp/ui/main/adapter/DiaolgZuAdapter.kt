/*
 * Colours MessageInfo rows in item_jian_zu by state and shows each entry's name. onCreateView
 * inflates the row and VH keeps the container and label. onBindViewHolder picks one of three
 * background and text colour pairs before setting the text.
 */
package com.valtavia.wxl.musicapp.ui.main.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.BaseAdapter
import com.valtavia.wxl.musicapp.info.MessageInfo

class DiaolgZuAdapter(context: Context, list: ArrayList<MessageInfo>, click: View.OnClickListener) : BaseAdapter<MessageInfo>(context, list, click) {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as VH
        val info = list[position]

        // status is tested before charge_status, so an entry with both equal to 1 gets the green
        // style. A charge_status of 1 selects the second pair of hex colours only when status is
        // not 1. Anything else falls to the last pair with grey6 text. Every branch sets both
        // colours, so recycled rows never keep the previous style.
        if(info.status==1){
            h.relative_all.setBackgroundColor(context.resources.getColor(R.color.green))
            h.text_name.setTextColor(context.resources.getColor(R.color.white))
        }else if(info.charge_status==1){
            h.relative_all.setBackgroundColor(Color.parseColor("#F7F7F7"))
            h.text_name.setTextColor(Color.parseColor("#E6E6E6"))
        }else {
            h.relative_all.setBackgroundColor(Color.parseColor("#EEEEEE"))
            h.text_name.setTextColor(context.resources.getColor(R.color.grey6))
        }
        h.text_name.text = info.name

    }

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(inflater.inflate(R.layout.item_jian_zu, parent, false))
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {

    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val relative_all: RelativeLayout = view.findViewById(R.id.relative_all)
        val text_name: TextView = view.findViewById(R.id.text_name)

    }
}
