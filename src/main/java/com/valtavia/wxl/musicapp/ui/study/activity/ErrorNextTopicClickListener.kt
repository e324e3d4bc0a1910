/*
 * Moves ErrorActivity to the next id in arrayList_id and resets its shared views to an unanswered
 * state while getInfo's reply loads; that reply's showTopic then fills them again.
 */
package com.valtavia.wxl.musicapp.ui.study.activity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.valtavia.wxl.musicapp.R

/**
 * 下一题: the next wrong topic, the mirror of ErrorPreviousTopicClickListener. Nothing happens on
 * the last one.
 */
internal class ErrorNextTopicClickListener(val activity: ErrorActivity) : View.OnClickListener {
    override fun onClick(view: View?) {
        if (activity.position < activity.arrayList_id.size - 1) {
            // initAdapter swaps arrayList_zu and array_title for new lists, so an open chooser
            // would otherwise keep editing the old ones.
            if (activity.popupWindow != null && activity.popupWindow!!.isShowing) {
                activity.popupWindow!!.dismiss()
            }
            activity.position = activity.position + 1
            // This must be set before getInfo, which posts topic_id1.
            activity.topic_id1 = activity.arrayList_id[activity.position]
            activity.findViewById<TextView>(R.id.text_right).visibility = View.GONE
            // Lists are cleared and singing paused before the request, so the reply's showTopic
            // fills fresh adapters.
            activity.initAdapter()
            activity.getInfo()
            activity.findViewById<LinearLayout>(R.id.linear_error_all).visibility = View.GONE
            activity.findViewById<TextView>(R.id.btn_question_up_question).visibility = View.VISIBLE
            // With 3 ids, moving to position 2 reaches the last one and hides 下一题.
            if (activity.position == activity.arrayList_id.size - 1) {
                activity.findViewById<TextView>(R.id.btn_question_next_question).visibility = View.GONE
            }
            activity.mMediaPlayer.setOnCompletionListener(ErrorNextTopicCompletionListener(this))
            activity.mMediaPlayer.release()
            val lp = activity.findViewById<ImageView>(R.id.image_yinxiao).layoutParams as LinearLayout.LayoutParams
            // A zero width hides the sound icon until showTopic restores it for a topic with
            // audio.
            lp.width = 0
            activity.findViewById<ImageView>(R.id.image_yinxiao).layoutParams = lp
            activity.findViewById<TextView>(R.id.text_title).text = "错题详情"
            // 提交 stays grey and off until setNext finds an answer for the new topic.
            activity.findViewById<TextView>(R.id.btn_question_next).setBackgroundResource(R.drawable.btn_login_grey)
            activity.findViewById<TextView>(R.id.btn_question_next).isClickable = false
            activity.findViewById<LinearLayout>(R.id.linear_xuan_pin).visibility = View.GONE
        }
    }
}
