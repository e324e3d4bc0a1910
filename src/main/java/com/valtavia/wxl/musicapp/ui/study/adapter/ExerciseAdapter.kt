/*
 * Lists exercise questions as numbered rows, each showing one title view per content item of its
 * CollectionInfo. onBindViewHolder clears the row's FlexboxLayout and rebuilds it, choosing each
 * view's title from the item's type and stype.
 */
package com.valtavia.wxl.musicapp.ui.study.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayout
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.BaseAdapter
import com.valtavia.wxl.musicapp.info.CollectionInfo

class ExerciseAdapter(
    context: Context,
    list: ArrayList<CollectionInfo>,
    click: View.OnClickListener
) : BaseAdapter<CollectionInfo>(context, list, click) {
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(inflater.inflate(R.layout.item_exercise, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val info = list[position]
        vh.text_number.text = (position + 1).toString() + ""
        // Removing the old children first keeps a recycled row from piling up title views from
        // earlier bindings.
        vh.flex_title2.removeAllViews()
        for (i in info.list.indices) {
            val view = LayoutInflater.from(context).inflate(R.layout.item_title2, null)
            val image_icon = view.findViewById<ImageView>(R.id.image_icon)
            val text_title = view.findViewById<TextView>(R.id.text_title)
            val bean = info.list[i]
            // Type 1 items, and type 3 items with any stype other than 2, show the item's content.
            if (bean.type == 1) {
                text_title.text = bean.content
            } else if (bean.type == 3) {
                if (bean.stype == 2) {
                    // A type 3 stype 2 item gets the fixed label "图片题" only when it is the
                    // question's single item; otherwise its view keeps the layout's own text.
                    if (info.list.size == 1) {
                        text_title.text = "图片题"
                    }
                } else {
                    text_title.text = bean.content
                }
            } else if (bean.type == 4 || bean.type == 6) {
                // Types 4 and 6 follow the same rule, so in a question with more than one item
                // these items add a view whose text is not set here.
                if (info.list.size == 1) {
                    text_title.text = "图片题"
                }
            }
            // The view is added for every item, whatever its type, so an item of another type,
            // such as 2, still takes a slot with no title set.
            vh.flex_title2.addView(view)
        }
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {}

    inner class VH internal constructor(view: View) : RecyclerView.ViewHolder(view) {
        val text_number: TextView = view.findViewById(R.id.text_number)
        val flex_title2: FlexboxLayout = view.findViewById(R.id.flex_title2)
    }
}
