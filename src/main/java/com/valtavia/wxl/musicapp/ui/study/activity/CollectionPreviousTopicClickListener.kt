package com.valtavia.wxl.musicapp.ui.study.activity

import android.media.MediaPlayer
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.valtavia.wxl.musicapp.R
import org.greenrobot.eventbus.EventBus

internal class CollectionPreviousTopicClickListener(private val activity: CollectionActivity): View.OnClickListener{
    override fun onClick(v: View?) {

        // At position 0 there is no earlier entry, so the click does nothing.
        if (activity.position > 0) {
            if(activity.popupWindow!=null&& activity.popupWindow!!.isShowing){
                activity.popupWindow!!.dismiss()
            }
            activity.findViewById<TextView>(R.id.btn_question_next).setBackgroundResource(R.drawable.btn_login_grey)
            activity.findViewById<TextView>(R.id.btn_question_next).setClickable(false)
            // Only when topic_id is 11 is the activity registered with EventBus and mController
            // paused. The isRegistered check stops a second registration, which EventBus rejects.
            if (activity.topic_id == 11) {
                if (!EventBus.getDefault().isRegistered(activity)) {
                    EventBus.getDefault().register(activity)
                }
                activity.mController!!.pause()
            }

            // Decrementing first makes the lookup below read the previous entry; for example,
            // position 3 becomes 2, and json2 index 2 is loaded.
            activity.position--
            if (activity.position < activity.json2!!.length()) {
                activity.topic_id1 = activity.json2!!.get(activity.position ).toString()
                activity.initAdapter()
                activity.getInfo()
                activity.findViewById<LinearLayout>(R.id.linear_error_all).setVisibility(View.GONE)
                activity.mMediaPlayer!!.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {

                    override fun onCompletion(mp: MediaPlayer) {
                        if (activity.mMediaPlayer!!.isPlaying()) {
                            activity.mMediaPlayer!!.stop();
                        }
                    }
                })

            }
            activity.mMediaPlayer!!.release()
            activity.findViewById<TextView>(R.id.btn_question_next_question1).setVisibility(View.VISIBLE)
            if (activity.position == 0) {
                activity.findViewById<TextView>(R.id.btn_question_up_question1).setVisibility(View.INVISIBLE)
            }
            activity.mMediaPlayer!!.release()
            val lp = activity.findViewById<ImageView>(R.id.image_yinxiao).layoutParams as LinearLayout.LayoutParams
            // A width of 0 collapses the image, and the changed params only take effect once they
            // are set back on the view.
            lp.width = 0;

            activity.findViewById<ImageView>(R.id.image_yinxiao ).setLayoutParams(lp)
            activity.findViewById<TextView>(R.id.text_title ).text = "收藏详情"
            activity.findViewById<LinearLayout>(R.id.linear_xuan_pin ).setVisibility(View.GONE)
        }
    }
}
