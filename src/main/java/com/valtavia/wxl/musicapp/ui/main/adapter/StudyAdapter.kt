/*
 * Binds StartInfo items to item_jiesuo rows, using the list, inflater and context inherited from
 * ProBaseAdapter. onCreateView inflates a row and wraps it in VH, which looks up its five child
 * views once. onBindViewHolder then picks the title and icon from class_type and the row's
 * position. It also shows or hides the lock overlay from lock_status and hands the star count to
 * the rating bar.
 */
package com.valtavia.wxl.musicapp.ui.main.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.ProBaseAdapter
import com.valtavia.wxl.musicapp.info.StartInfo
import com.valtavia.wxl.musicapp.weight.RatingBar

class StudyAdapter constructor(context: Context,list: ArrayList<StartInfo>) : ProBaseAdapter<StartInfo>(context, list){

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_jiesuo,parent,false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateView in this adapter only ever returns VH.
        val h = holder as VH
        val arraylist = list[position]
        // class_type 1-3 is a single entry kind; 4-7 combine kinds, picked by position
        if (list[position].class_type==1){
            h.text_title.text = "视频讲解"
            Glide.with(context).load(R.drawable.video_online).into(h.image_icon)
        }else if (list[position].class_type==2){
            h.text_title.text = "自由练习"
            Glide.with(context).load(R.drawable.free_onlin).into(h.image_icon)
        }else if (list[position].class_type==3){
            h.text_title.text = "闯关练习"
            Glide.with(context).load(R.drawable.chuang_online).into(h.image_icon)
        }else if (list[position].class_type==4){
            // For class_type 4, row 0 gets the video_online entry and every other position gets
            // free_onlin, so the choice depends on where the row sits in the list rather than on
            // the item's own fields.
            if (position==0){
                h.text_title.text = "视频讲解"
            Glide.with(context).load(R.drawable.video_online).into(h.image_icon)
        }else {
            h.text_title.text = "自由练习"
            Glide.with(context).load(R.drawable.free_onlin).into(h.image_icon)
        }
        }else if (list[position].class_type==5){
            // Same pattern for class_type 5: row 0 is video_online and any later row is
            // chuang_online.
            if (position==0){
                h.text_title.text = "视频讲解"
            Glide.with(context).load(R.drawable.video_online).into(h.image_icon)
        }else {
            h.text_title.text = "闯关练习"
            Glide.with(context).load(R.drawable.chuang_online).into(h.image_icon)
        }
        }else if (list[position].class_type==6){
            if (position==0){
                h.text_title.text = "自由练习"
            Glide.with(context).load(R.drawable.free_onlin).into(h.image_icon)
        }else {
            h.text_title.text = "闯关练习"
            Glide.with(context).load(R.drawable.chuang_online).into(h.image_icon)
        }
        }else if (list[position].class_type==7){
            // For class_type 7, positions 0, 1, and 2 or more map to the three kinds in turn; for
            // example, position 2 gets the chuang_online title and icon.
            if (position==0){
                h.text_title.text = "视频讲解"
            Glide.with(context).load(R.drawable.video_online).into(h.image_icon)
        }else if (position==1){
            h.text_title.text = "自由练习"
            Glide.with(context).load(R.drawable.free_onlin).into(h.image_icon)
        }else {
            h.text_title.text = "闯关练习"
            Glide.with(context).load(R.drawable.chuang_online).into(h.image_icon)
        }
        }
        // Both branches set visibility because a recycled VH may still show the lock icon and
        // overlay from an earlier item; only lock_status 1 counts as locked here.
        if (arraylist.lock_status==1){
            h.image_suo.visibility = View.VISIBLE
            h.view_bg.visibility = View.VISIBLE
        }else{
            h.image_suo.visibility = View.GONE
            h.view_bg.visibility = View.GONE
        }
        // Passes the item's star value straight to the custom RatingBar, with no range check in
        // this method.
        h.rb.setSelectedNumber(arraylist.star)
    }

    override fun onUpdateHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
    }
    /**
     * Each child view is resolved once when the holder is created, so binding does no findViewById
     * lookups.
     */
    inner class VH constructor(view: View): RecyclerView.ViewHolder(view){
        val image_suo = view.findViewById<ImageView>(R.id.image_suo)
        val view_bg = view.findViewById<View>(R.id.view_bg)
        val image_icon = view.findViewById<ImageView>(R.id.image_icon)
        val text_title = view.findViewById<TextView>(R.id.text_title)
        val rb = view.findViewById<RatingBar>(R.id.rb)
    }
}
