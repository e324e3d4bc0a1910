/*
 * Shows comment and like notifications as rows from item_message, each with a circular avatar,
 * user name, content and a label for the kind of notice. One click listener passed in from outside
 * is attached to every row's like icon. The icon carries its row position as a tag, so that
 * listener can tell which MyCommentInfo was tapped.
 */
package com.valtavia.wxl.musicapp.ui.user.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.BaseAdapter
import com.valtavia.wxl.musicapp.info.MyCommentInfo
import com.wt.weiutils.utils.ImageUtil

class CommentMessageAdapter(context: Context, list: ArrayList<MyCommentInfo>, click: View.OnClickListener) : BaseAdapter<MyCommentInfo>(context, list, click) {
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_message, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val info = list.get(position)
        vh.text_comment_content.text = info.content
        vh.text_user_name.text = info.username
        ImageUtil.getInstance().loadCircleImage(context, vh.image_msg_head, info.user_head, 0)
        // Any nonzero is_zan picks the orange icon. The image is set before visibility is decided,
        // so even a hidden icon is updated for the current entry.
        if (info.is_zan != 0) {
            vh.image_zan.setImageResource(R.drawable.msg_zan_orange)
        } else {
            vh.image_zan.setImageResource(R.drawable.msg_zan)
        }

        // An icons value of "1" shows the like icon with the "replied to you" label; every other
        // value hides it and uses the "liked you" label, so each bind sets both properties on
        // reused rows.
        if (info.icons.equals("1")) {
            vh.image_zan.visibility = View.VISIBLE
            vh.text_comment_type.text = "   回复了你："
        } else {
            vh.image_zan.visibility = View.GONE
            vh.text_comment_type.text = "   赞了你："
        }
        vh.image_zan.tag = position
        vh.image_zan.setOnClickListener(click)
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val image_msg_head = view.findViewById<ImageView>(R.id.image_msg_head)
        val text_user_name = view.findViewById<TextView>(R.id.text_user_name)
        val text_comment_content = view.findViewById<TextView>(R.id.text_comment_content)
        val image_zan = view.findViewById<ImageView>(R.id.image_zan)
        val text_comment_type = view.findViewById<TextView>(R.id.text_comment_type)
    }
}
