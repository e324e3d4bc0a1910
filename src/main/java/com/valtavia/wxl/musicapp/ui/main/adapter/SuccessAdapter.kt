/*
 * Lists SuccessInfo.ThisOpenCatalogBean entries as item_success rows, each a single line built
 * from its 1-based index, parent title and own title. onCreateView inflates the row into VH, and
 * onBindViewHolder fills its one TextView.
 */
package com.valtavia.wxl.musicapp.ui.main.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.ProBaseAdapter
import com.valtavia.wxl.musicapp.info.SuccessInfo

class SuccessAdapter constructor(context: Context, list: ArrayList<SuccessInfo.ThisOpenCatalogBean>) : ProBaseAdapter<SuccessInfo.ThisOpenCatalogBean>(context, list) {
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_success,parent,false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as VH
        val arraylist = list[position]
        // Position is 0-based, so row 0 with parent_title A and title B reads 1A>B, with no
        // separator between the number and the parent title.
        h.text_success_title.text = "${position+1}${arraylist.parent_title}>${arraylist.title}"
    }

    override fun onUpdateHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
    }

    inner class VH constructor(view: View) : RecyclerView.ViewHolder(view) {
        val text_success_title = view.findViewById<TextView>(R.id.text_success_title)
    }
}
