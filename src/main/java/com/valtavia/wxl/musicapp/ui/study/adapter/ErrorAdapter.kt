/*
 * Lists collected questions as numbered rows, building one caption per CollectionInfo from its
 * content items. onBindViewHolder joins the text of type 1 items and of type 3 items with stype 1
 * into one string. It then inflates one title view per item into the row's FlexboxLayout and
 * writes that string only into the last one; the others keep whatever text their layout gives
 * them.
 */
package com.valtavia.wxl.musicapp.ui.study.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayout
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.BaseAdapter
import com.valtavia.wxl.musicapp.info.CollectionInfo

class ErrorAdapter(
    context: Context,
    list: ArrayList<CollectionInfo>,
    click: View.OnClickListener
) : BaseAdapter<CollectionInfo>(context, list, click) {
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(inflater.inflate(R.layout.item_error, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val info = list[position]
        vh.text_number.text = (position + 1).toString() + ""
        // Rows are recycled, so without clearing first a reused row would keep the title views
        // added for an earlier question.
        vh.flex_title2.removeAllViews()
        var title = ""
        // Example: items of type 1 "A", type 3 stype 1 "B" and type 3 stype 2 "C" give the title
        // "AB"; items of any other type add nothing.
        for (i in info.list.indices) {
            val bean = info.list[i]
            if (bean.type == 1 || bean.type == 3) {
                if (bean.type == 1) {
                    if (title == "") {
                        title = bean.content
                    } else {
                        title += bean.content
                    }
                } else if (bean.type == 3) {
                    if (bean.stype == 1) {
                        title += bean.content
                    }
                }
            }
        }
        var text_title: TextView? = null
        // One view is added per item, even for items that gave no text, so a question with three
        // items gets three title views.
        for (i in info.list.indices) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_title, null)
            text_title = view.findViewById(R.id.text_title)
            vh.flex_title2.addView(view)
        }
        // With an empty info.list no title view was inflated, and the row shows only its number.
        text_title?.text = title
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {

    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val  text_number: TextView = view.findViewById(R.id.text_number)
        val  flex_title2: FlexboxLayout = view.findViewById(R.id.flex_title2)
    }


}
