/*
 * Binds a list of MessageInfo entries into cash option rows inflated from item_cash, each showing
 * its price. The code field decides the look: a code of "1" gets a green background with white
 * text, and any other value gets a grey outlined background with grey text. RecyclerView calls
 * onCreateView to build a VH, which looks up its three views once, then calls onBindViewHolder for
 * each position.
 */
package com.valtavia.wxl.musicapp.ui.user.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.ProBaseAdapter
import com.valtavia.wxl.musicapp.info.MessageInfo

class CashAdapter(context: Context, list: ArrayList<MessageInfo>) : ProBaseAdapter<MessageInfo>(context, list) {
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_cash, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val info = list.get(position)
        vh.text_price.text = info.price
        // Both branches set the background and both text colors, so a recycled row never keeps the
        // highlight of the entry it showed before; the title's grey is the price grey with an
        // added alpha component.
        if (info.code.equals("1")) {
            vh.linear_all.setBackgroundResource(R.drawable.btn_green)
            vh.text_price.setTextColor(context.resources.getColor(R.color.white))
            vh.text_title.setTextColor(context.resources.getColor(R.color.white))
        } else {
            vh.linear_all.setBackgroundResource(R.drawable.btn_grey_line1)
            vh.text_price.setTextColor(Color.parseColor("#858585"))
            vh.text_title.setTextColor(Color.parseColor("#87858585"))
        }
    }

    override fun onUpdateHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: List<Any>
    ) {
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val linear_all = view.findViewById<LinearLayout>(R.id.linear_all)
        val text_price = view.findViewById<TextView>(R.id.text_price)
        val text_title = view.findViewById<TextView>(R.id.text_title)
    }
}
