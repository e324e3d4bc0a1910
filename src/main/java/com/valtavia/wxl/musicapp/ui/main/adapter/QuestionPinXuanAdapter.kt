/*
 * Shows each entry as a single image, loading its path into the holder's image view through
 * ImageUtil's rounded loader. No click listener is attached, and payload updates leave the row as
 * it was bound.
 */
package com.valtavia.wxl.musicapp.ui.main.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.ProBaseAdapter
import com.valtavia.wxl.musicapp.info.QuestionInfo
import com.wt.weiutils.utils.ImageUtil

class QuestionPinXuanAdapter(context: Context, list: ArrayList<QuestionInfo.ListBean>) : ProBaseAdapter<QuestionInfo.ListBean>(context, list) {

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? =
            VH(inflater.inflate(R.layout.item_pin_xuan, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as  VH
        val info= list[position]
        ImageUtil.getInstance().loadCustRoundCircleImage(context,vh.image_icon,info.path,0)
    }
    /**
     * This is empty, so changes notified with a payload neither reload nor alter the image.
     */
    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
    }

    inner class VH(view: View):RecyclerView.ViewHolder(view){
        val image_icon=view.findViewById<ImageView>(R.id.image_icon)
    }
}
