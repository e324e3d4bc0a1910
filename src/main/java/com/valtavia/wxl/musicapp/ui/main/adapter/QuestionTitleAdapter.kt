/*
 * Shows each message either as a name and key pair or as an image, chosen by its content value: 0
 * selects the text group, and any other value is loaded by Glide as a resource into the image.
 * Both groups get their visibility set on every bind, so a recycled holder never keeps the layout
 * of its previous message.
 */
package com.valtavia.wxl.musicapp.ui.main.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.BaseAdapter
import com.valtavia.wxl.musicapp.info.MessageInfo

class QuestionTitleAdapter(context: Context, list: ArrayList<MessageInfo>, click: View.OnClickListener) : BaseAdapter<MessageInfo>(context, list, click) {

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? =
            VH(inflater.inflate(R.layout.item_jian1, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as  VH
        val info= list[position]
        // For example, content 0 shows relative_jian with name and key, while a nonzero content
        // hides it and shows linear_jian1, leaving the old texts in place but hidden.
        if (info.content==0){
            vh.text_name.text= info.name
            vh.text_key.text= info.key
            vh.relative_jian.visibility= View.VISIBLE
            vh.linear_jian1.visibility= View.GONE
        }else{
            vh.relative_jian.visibility= View.GONE
            vh.linear_jian1.visibility= View.VISIBLE
            Glide.with(context!!).load(info.content).into(vh.image_icon)
        }

    }
    /**
     * Payload updates do nothing here.
     */
    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
    }

    inner class VH(view: View):RecyclerView.ViewHolder(view){
        val text_key=view.findViewById<TextView>(R.id.text_key)
        val text_name=view.findViewById<TextView>(R.id.text_name)
        val linear_jian1=view.findViewById<LinearLayout>(R.id.linear_jian1)
        val image_icon=view.findViewById<ImageView>(R.id.image_icon)
        val relative_jian=view.findViewById<RelativeLayout>(R.id.relative_jian)
    }
}
