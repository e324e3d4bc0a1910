/*
 * Binds comments into item_comment rows of a RecyclerView. Each row shows the avatar, text, name,
 * time, reply and like counts and star rating, plus a delete icon and like state chosen from
 * status flags. The delete icon, the like area and the reply count all share the single click
 * listener given to the constructor. Each of these views stores its row position in its tag, so
 * the listener must read the tag as an Int to find which bean was tapped. onUpdateHolder is empty,
 * so payload-based updates have no effect.
 */
package com.valtavia.wxl.musicapp.ui.main.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.BaseAdapter
import com.valtavia.wxl.musicapp.info.CommentInfo
import com.valtavia.wxl.musicapp.weight.RatingBar
import com.wt.weiutils.utils.ImageUtil

/**
 * 评论列表
 */
class CommentAdapter(
    context: Context,
    list: ArrayList<CommentInfo.CommentBean.ListBean>,
    click: View.OnClickListener
) :
    BaseAdapter<CommentInfo.CommentBean.ListBean>(context, list, click) {
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(inflater.inflate(R.layout.item_comment, parent, false))
    }

    override fun onUpdateHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as VH
        val bean = list[position]
        ImageUtil.getInstance()
            .loadCircleImage(context, h.image_comment_head, bean.head_icon_path, 0)
        h.text_comment_content.text = bean.content
        h.text_comment_name.text = bean.username
        // Counts are numbers in the bean and are turned into text here; create_time below is
        // already a string and is shown as given.
        h.text_comment_replay.text = bean.reply_number.toString()
        h.text_comment_zan.text = bean.fabulous_number.toString()
        h.text_comment_time.text = bean.create_time
        // The delete icon appears only when user_comment_status is 1. Because its visibility is
        // set in both branches, a recycled row never keeps the previous comment's icon.
        if (bean.user_comment_status==1){
            h.image_comment_delete.visibility=View.VISIBLE
        }else{
            h.image_comment_delete.visibility=View.GONE
        }
        // A fabulous_status of 1 picks the orange like icon, and any other value the plain one.
        if (bean.fabulous_status==1){
            h.image_icon_zan.setImageResource(R.drawable.msg_zan_orange)
        }else{
            h.image_icon_zan.setImageResource(R.drawable.msg_zan)
        }
        // Tags are reset on every bind because holders are reused across positions; each tag holds
        // the position as it was when the row was bound.
        h.image_comment_delete.tag = position
        h.image_comment_delete.setOnClickListener(click)
        h.linear_comment_zan.tag = position
        h.linear_comment_zan.setOnClickListener(click)
        h.text_comment_replay.tag = position
        h.text_comment_replay.setOnClickListener(click)
        // The rating is set last and uses the stars field of the bean.
        h.rb.setSelectedNumber(bean.stars)
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val image_comment_head: ImageView = view.findViewById(R.id.image_comment_head)
        val text_comment_name: TextView = view.findViewById(R.id.text_comment_name)
        val text_comment_time: TextView = view.findViewById(R.id.text_comment_time)
        val rb: RatingBar = view.findViewById(R.id.rb)
        val text_comment_content: TextView = view.findViewById(R.id.text_comment_content)
        val text_comment_replay: TextView = view.findViewById(R.id.text_comment_replay)
        val text_comment_zan: TextView = view.findViewById(R.id.text_comment_zan)
        val image_comment_delete: ImageView = view.findViewById(R.id.image_comment_delete)
        val image_icon_zan: ImageView = view.findViewById(R.id.image_icon_zan)
        val linear_comment_zan: LinearLayout = view.findViewById(R.id.linear_comment_zan)
    }
}
