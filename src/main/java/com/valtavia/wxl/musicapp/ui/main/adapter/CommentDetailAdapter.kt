/*
 * Binds each comment record into an item_comment_detail row: avatar, name, time, text, like count,
 * the replied-to username, and two state-driven icons. onCreateView inflates the row and VH caches
 * its child views once. onBindViewHolder then fills them from the inherited list at that position.
 * The delete icon and the like area share the one click listener given to the constructor, and
 * each carries its row position as a tag so that listener can tell which comment was tapped.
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
import com.valtavia.wxl.musicapp.info.CommentDetailInfo
import com.wt.weiutils.utils.ImageUtil

class CommentDetailAdapter(context: Context, list: ArrayList<CommentDetailInfo.CommentDataBean>, click: View.OnClickListener) : BaseAdapter<CommentDetailInfo.CommentDataBean>(context, list, click) {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as VH
        val info = list[position]
        ImageUtil.getInstance().loadCircleImage(context, h.image_comment_head, info.head_icon_path, 0)
        h.text_comment_content.text = info.content
        h.text_comment_name.text = info.username
        h.text_comment_zan.text = info.fabulous_number.toString()
        h.text_comment_time.text = info.create_time
        // Both branches set visibility because rows are recycled. Only a status of exactly 1 shows
        // the delete icon, and any other value hides it.
        if (info.user_comment_status == 1) {
            h.image_comment_delete.visibility = View.VISIBLE
        } else {
            h.image_comment_delete.visibility = View.GONE
        }

        // A fabulous_status of 1 picks the orange like icon, and every other value, including 0,
        // resets the plain one for a reused row.
        if (info.fabulous_status == 1) {
            h.image_icon_zan.setImageResource(R.drawable.msg_zan_orange)
        } else {
            h.image_icon_zan.setImageResource(R.drawable.msg_zan)
        }
        h.text_replay_name.text = "回复了  " + info.p_username

        // The tag holds the position at bind time, so the shared listener reads it back to index
        // the list.
        h.image_comment_delete.tag = position
        h.image_comment_delete.setOnClickListener(click)

        h.linear_comment_zan.tag = position
        h.linear_comment_zan.setOnClickListener(click)

    }

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(inflater.inflate(R.layout.item_comment_detail, parent, false))
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {

    }

    /**
     * Looks up and casts each child view once per inflated row, so binding does no repeated
     * searches.
     */
    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val image_comment_head = view.findViewById(R.id.image_comment_head) as ImageView
        val text_comment_name = view.findViewById(R.id.text_comment_name) as TextView
        val text_comment_time = view.findViewById(R.id.text_comment_time) as TextView
        val text_comment_content = view.findViewById(R.id.text_comment_content) as TextView
        val text_comment_zan = view.findViewById(R.id.text_comment_zan) as TextView
        val image_comment_delete = view.findViewById(R.id.image_comment_delete) as ImageView
        val text_replay_name = view.findViewById(R.id.text_replay_name) as TextView
        val image_icon_zan = view.findViewById(R.id.image_icon_zan) as ImageView
        val linear_comment_zan = view.findViewById(R.id.linear_comment_zan) as LinearLayout

    }
}
