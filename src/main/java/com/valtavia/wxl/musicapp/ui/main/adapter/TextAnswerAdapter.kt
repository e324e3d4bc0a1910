/*
 * Shows LeaveInfo.ListBean items as item_text_answer rows, each a title next to a check icon.
 * onCreateView inflates the row and wraps it in VH, which holds the title and icon views.
 * onBindViewHolder picks the icon from lock_status and copies the title.
 */
package com.valtavia.wxl.musicapp.ui.main.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.ProBaseAdapter
import com.valtavia.wxl.musicapp.info.LeaveInfo

class TextAnswerAdapter constructor(context: Context, list: ArrayList<LeaveInfo.ListBean>) : ProBaseAdapter<LeaveInfo.ListBean>(context, list) {
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_text_answer,parent,false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as VH
        val arraylist = list[position]
        // Only lock_status 2 gives check_yes, and any other value, including 1, gives check_not.
        // StudyAdapter, by contrast, treats 1 as locked. Both branches set an image so a recycled
        // row never keeps the previous icon.
        if (arraylist.lock_status==2){
            h.image_icon.setImageResource(R.drawable.check_yes)
        }else{
            h.image_icon.setImageResource(R.drawable.check_not)
        }
        h.text_title.text = arraylist.title

    }

    override fun onUpdateHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
    }

    inner class VH constructor(view: View) : RecyclerView.ViewHolder(view) {
        val text_title = view.findViewById<TextView>(R.id.text_title)
        val image_icon = view.findViewById<ImageView>(R.id.image_icon)
    }
}
