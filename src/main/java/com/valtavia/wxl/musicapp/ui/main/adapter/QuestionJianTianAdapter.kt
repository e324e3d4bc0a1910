/*
 * Binds each question row by rebuilding its FlexboxLayout with one newly inflated answer view per
 * entry in the row's list. Each answer view shows an image when the entry's content is nonzero. It
 * shows the entry's name as text at a fixed size or, with no name, a hint chosen by status, and it
 * shows its key when present. The row root carries its position as tag and the listener from the
 * constructor, and payload updates change nothing.
 */
package com.valtavia.wxl.musicapp.ui.main.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.google.android.flexbox.FlexboxLayout
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.BaseAdapter
import com.valtavia.wxl.musicapp.info.QuestionInfo

class QuestionJianTianAdapter(context: Context, list: ArrayList<QuestionInfo.ListBean>, click: View.OnClickListener) : BaseAdapter<QuestionInfo.ListBean>(context, list, click) {

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? =
            VH(inflater.inflate(R.layout.item_question_jian, parent, false))


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as  VH
        val info= list[position]
        // The tag lets the one shared listener tell rows apart.
        vh.relative_all.tag= position
        vh.relative_all.setOnClickListener(click)
        info.list?.apply {
            // Recycled holders still contain the previous row's answer views, and without clearing
            // them the views would pile up on every rebind.
            vh.flex_title.removeAllViews()
            var title_info=info.list
            var size = title_info.size
            for (i in 0 until size) {
                var view1 = LayoutInflater.from(context!!).inflate(R.layout.item_jian_anwser, null)
                var edit_question=view1.findViewById<TextView>(R.id.edit_question)
                val text_key=view1.findViewById<TextView>(R.id.text_key)
                var image_icon= view1.findViewById<ImageView>(R.id.image_icon)
                // This shadows the row's info, so from here on info is the answer entry.
                var info= info.list[i]
                // content is used as a resource id here, with 0 meaning no image.
                if (info.content!=0){
                    Glide.with(context!!).load(info.content).into(image_icon)
                }
                Log.i("qdebug","info.list[i].name=============>"+info.key)
                // A null or empty name leaves the text empty: status 1 gets no hint, and any other
                // status gets the fixed input prompt.
                if (info.name==null||info.name==""){
                    if (info.status==1){
                        edit_question.hint= ""
                    }else {
                        edit_question.hint= "请在这里输入"
                    }
                }else {
                    edit_question.setText(info.name)
                    // Only named entries get this fixed size; since each view is newly inflated,
                    // unnamed entries keep the layout's own size.
                    var layout_params =edit_question.layoutParams as LinearLayout.LayoutParams
                    layout_params.height=context.resources.getDimension(R.dimen.qb_px_50).toInt()
                    layout_params.width=context.resources.getDimension(R.dimen.qb_px_18).toInt()
                    edit_question.layoutParams= layout_params
                }
                if (info.key!=null){
                    text_key.text= info.key
                }
                vh.flex_title.addView(view1)
            }

        }
    }
    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
    }

    inner class VH(view: View):RecyclerView.ViewHolder(view){
         val flex_title=view.findViewById<FlexboxLayout>(R.id.flex_title)
        val relative_all=view.findViewById<RelativeLayout>(R.id.relative_all)
    }
}
