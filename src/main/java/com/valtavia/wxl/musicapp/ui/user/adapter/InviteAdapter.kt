/*
 * Lists invited users as rows from item_invite, each with a circular avatar loaded from
 * head_icon_path through ImageUtil and the user's name. Rows have no click handling and no
 * state-dependent styling. onCreateView inflates the layout and wraps it in a VH, and
 * onBindViewHolder fills that holder from the entry at the given position.
 */
package com.valtavia.wxl.musicapp.ui.user.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.ProBaseAdapter
import com.valtavia.wxl.musicapp.info.InviteInfo
import com.wt.weiutils.utils.ImageUtil

class InviteAdapter(context: Context, list: ArrayList<InviteInfo>) : ProBaseAdapter<InviteInfo>(context, list) {
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder{
        val view = inflater.inflate(R.layout.item_invite, parent, false)
        return VH(view)
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int){
        val vh = holder as VH
        val info = list[position]
        // Avatar and name are both reassigned on every bind, because a VH is reused for different
        // positions as the list scrolls.
        ImageUtil.getInstance().loadCircleImage(context,vh.image_invite_head,info.head_icon_path,0)
        vh.text_invite_name.text = info.username
    }
    override fun onUpdateHolder(
            holder: RecyclerView.ViewHolder,
            position: Int,
            payloads: List<Any>
    ){

    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view){
        val image_invite_head = view.findViewById<ImageView>(R.id.image_invite_head)
        val text_invite_name = view.findViewById<TextView>(R.id.text_invite_name)
    }
}
