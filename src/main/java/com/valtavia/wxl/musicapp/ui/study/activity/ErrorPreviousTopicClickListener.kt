/*
 * Moves ErrorActivity back to the previous question. When position is above zero, it dismisses any
 * open popup, and for topic_id 11 it also resets the playback flags, icons, progress animation,
 * timer and controller. It then decrements position and loads the matching id from arrayList_id
 * through initAdapter and getInfo. Finally, it fixes which navigation buttons show, releases the
 * media player and resets the header and answer widgets.
 */
package com.valtavia.wxl.musicapp.ui.study.activity

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.valtavia.wxl.musicapp.R

import org.greenrobot.eventbus.EventBus

internal class ErrorPreviousTopicClickListener( val activity: ErrorActivity) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        // Nothing happens on the first question, so position never goes below zero here.
        if (activity.position > 0) {
            if (activity.popupWindow != null) {
                if (activity.popupWindow!!.isShowing) {
                    activity.popupWindow!!.dismiss()
                }
            }
            if (activity.topic_id == 11) {
                // EventBus throws if the same subscriber is registered twice, hence the
                // isRegistered check.
                if (!EventBus.getDefault().isRegistered(activity)) {
                    EventBus.getDefault().register(activity)
                }
                // Clears the selection flags and puts the option and start icons back to their
                // default images.
                activity.flag_gang=false
                activity.flag_jie=false
                activity.flag_ren=false
                activity.flag_not=false
                activity.findViewById<ImageView>(R.id.image_ren).setImageResource(R.drawable.login_not)
                activity.findViewById<ImageView>(R.id.image_jie).setImageResource(R.drawable.login_not)
                activity.findViewById<ImageView>(R.id.image_gang).setImageResource(R.drawable.login_not)
                activity.findViewById<ImageView>(R.id.image_start).setImageResource(R.drawable.shichang)
                if (activity.mProgressDrawable.isRunning) {
                    activity.mProgressDrawable.stop()
                }
                activity.findViewById<ImageView>(R.id.image_pause).visibility=View.GONE
                activity.flag_shi=false
                // timer and mController are dereferenced with !!, so for topic 11 both must
                // already be set or this throws.
                activity.timer!!.cancel()
                activity.mController!!.pause()
            }

            activity.position=activity.position-1
            // Going from position 1 to 0 loads arrayList_id[0]. If arrayList_id is shorter than
            // position, nothing is loaded, but the rest of the reset still runs.
            if (activity.position < activity.arrayList_id.size) {
                activity.topic_id1 = activity.arrayList_id[activity.position].toString()
                activity.findViewById<TextView>(R.id.text_right).visibility = View.GONE
                activity.initAdapter()
                activity.getInfo()
                activity.findViewById<LinearLayout>(R.id.linear_error_all).visibility = View.GONE
            }
            activity.findViewById<TextView>(R.id.btn_question_next_question).visibility = View.VISIBLE
            // Reaching index 0 means there is no earlier question, so the previous button is
            // hidden.
            if (activity.position == 0) {
                activity.findViewById<TextView>(R.id.btn_question_up_question).visibility = View.GONE
            }
            activity.mMediaPlayer.setOnCompletionListener(ErrorPreviousTopicCompletionListener(this))
            // release frees the player's resources; any later playback needs a new MediaPlayer
            // assigned to mMediaPlayer.
            activity.mMediaPlayer.release()
            val lp = activity.findViewById<ImageView>(R.id.image_yinxiao).layoutParams as LinearLayout.LayoutParams
            // A width of 0 collapses the image inside its LinearLayout.
            lp.width = 0
            activity.findViewById<ImageView>(R.id.image_yinxiao).layoutParams = lp
            activity.findViewById<TextView>(R.id.text_title).text = "错题详情"
            activity.findViewById<TextView>(R.id.btn_question_next).setBackgroundResource(R.drawable.btn_login_grey)
            activity.findViewById<TextView>(R.id.btn_question_next).isClickable = false
            activity.findViewById<LinearLayout>(R.id.linear_xuan_pin).visibility = View.GONE
        }
    }
}
