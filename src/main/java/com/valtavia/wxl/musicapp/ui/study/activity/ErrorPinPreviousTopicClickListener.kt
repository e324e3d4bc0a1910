/*
 * Steps the error review back one question. When position is above 0 it closes the popup, greys
 * and disables the next-step button, and pauses playback for topic 11. It then decrements
 * position, reloads that question, and resets the media, title, image and pin views.
 */
package com.valtavia.wxl.musicapp.ui.study.activity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.valtavia.wxl.musicapp.R

import org.greenrobot.eventbus.EventBus

internal class ErrorPinPreviousTopicClickListener(
        private val activity: ErrorActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        // At the first question a click does nothing.
        if (activity.position > 0) {
            if (activity.popupWindow != null && activity.popupWindow!!.isShowing) {
                activity.popupWindow!!.dismiss()
            }
            activity.findViewById<TextView>(R.id.btn_question_next1).setBackgroundResource(R.drawable.btn_login_grey)
            //设置不可点击
            activity.findViewById<TextView>(R.id.btn_question_next1).isClickable = false
            if (activity.topic_id == 11) {
                // The isRegistered check matters because EventBus rejects registering the same
                // subscriber twice.
                if (!EventBus.getDefault().isRegistered(activity)) {
                    EventBus.getDefault().register(activity)
                }
                activity.mController!!.pause()
            }
            activity.position = activity.position - 1
            // Guards the lookup into arrayList_id; if position is out of range the reload is
            // skipped, but the resets below still run.
            if (activity.position < activity.arrayList_id.size) {
                // topic_id1 holds the id as a string.
                activity.topic_id1 = activity.arrayList_id[activity.position].toString() + ""
                activity.initAdapter()
                activity.getInfo()
                activity.findViewById<LinearLayout>(R.id.linear_error_all).visibility = View.GONE
                activity.mMediaPlayer!!.setOnCompletionListener {
                    if (activity.mMediaPlayer!!.isPlaying) {
                        activity.mMediaPlayer!!.stop()
                    }
                }
            }
            activity.mMediaPlayer!!.release()
            activity.findViewById<TextView>(R.id.btn_question_next_question).visibility = View.VISIBLE
            // Returning to index 0 hides the up button, since there is no earlier question.
            if (activity.position == 0) {
                activity.findViewById<TextView>(R.id.btn_question_up_question).visibility = View.INVISIBLE
            }
            activity.mMediaPlayer!!.release()
            val lp = activity.findViewById<ImageView>(R.id.image_yinxiao).layoutParams as LinearLayout.LayoutParams
            // A width of 0 collapses the image in its LinearLayout.
            lp.width = 0
            activity.findViewById<ImageView>(R.id.image_yinxiao).layoutParams = lp
            activity.findViewById<TextView>(R.id.text_title).text = "错题详情"
            activity.findViewById<LinearLayout>(R.id.linear_xuan_pin).visibility = View.GONE
        }
    }
}
