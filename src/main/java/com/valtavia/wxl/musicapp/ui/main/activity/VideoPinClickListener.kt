/*
 * Handles a tap on a puzzle option. The tapped option is marked in arrayListTitle, and its
 * fragment is stored in activity.array_pin at slot position_pin, either appended or replacing an
 * earlier answer. The stored answers are then redrawn through showPinData, the next button is
 * enabled or disabled, and the option adapter is refreshed. The list, the adapter and the last
 * trigger time are held in Ref wrappers, so the activity and this listener read and write the same
 * values. startTime throttles the delayed follow-up task to one per 500 ms.
 */
package com.valtavia.wxl.musicapp.ui.main.activity

import android.widget.LinearLayout
import android.widget.TextView

import com.evsaria.forum.ui.listener.ItemClickListener
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.info.MessageInfo
import com.valtavia.wxl.musicapp.info.QuestionInfo
import com.valtavia.wxl.musicapp.ui.main.adapter.DiaolgPinXuanAdapter

import kotlin.jvm.internal.Ref

/*
* 拼图选项的点击事件
* */
class VideoPinClickListener(
        val activity: VideoActivity,
        val arrayListTitle: Ref.ObjectRef<ArrayList<QuestionInfo.MelodyBean>>,
        val adapter: Ref.ObjectRef<DiaolgPinXuanAdapter>,
        private val startTime: Ref.LongRef
) : ItemClickListener {
    /**
     * Walks every option so that exactly the tapped index ends with status 1 and all others are
     * reset; a position outside the list selects nothing.
     */
    override fun onItemClick(position: Int) {
        for (i in 0 until arrayListTitle.element!!.size) {
            if (i == position) {
                // Once any option is chosen, linear_pin_left stops taking clicks or focus.
                activity.findViewById<LinearLayout>(R.id.linear_pin_left).isClickable = false
                activity.findViewById<LinearLayout>(R.id.linear_pin_left).isFocusable = false
                arrayListTitle.element!![i].status = 1
                // Four cases decide where the answer goes. Take array_pin with 3 entries:
                // position_pin 2 replaces index 2, 3 appends, and 1 replaces index 1. An empty
                // list always appends.
                if (activity.array_pin.size==0){//首次添加
                    val info = MessageInfo()//答案拼图实体类
                    // The same index i is used in info_2.melody[position_pin], so that row must
                    // list the options in the same order as arrayListTitle.
                    activity.info_2!!.melody[activity.position_pin][i].status = 1//把当前点击的答案的status标记为1
                    info.answer = activity.info_2!!.melody[activity.position_pin][i].path//当前添加的拼图片段的text（绿色的拼图）
                    info.status = activity.info_2!!.melody[activity.position_pin][i].id
                    info.height = activity.height//拼图片段的高度
                    info.width = activity.info_2!!.melody[activity.position_pin][i].width//拼图片段的宽度
                    info.all_width = activity.info_2!!.melody[activity.position_pin][i].all_width//拼图片段所在的最后的总宽度
                    // Only the first-answer case copies position_pin into the stored entry.
                    info.position = activity.position_pin//position_pin下标，pin_position当前整个的position
                    activity.array_pin.add(info)//添加到最后
                    activity.showPinData(activity.array_pin,activity.pin_position,1)
                }else{
                    // The slot is the last stored answer, so it is overwritten in place with set
                    // rather than added.
                    if (activity.position_pin==activity.array_pin.size-1){//position_pin是否是最后一个下标，如果是的话是当前点击的最后一个
                        activity.log("position_pin++++++++++++++++++"+activity.position_pin)
                        val info = MessageInfo()
                        activity.info_2!!.melody[activity.position_pin][i].status = 1
                        info.answer = activity.info_2!!.melody[activity.position_pin][i].path
                        info.status = activity.info_2!!.melody[activity.position_pin][i].id
                        info.width = activity.info_2!!.melody[activity.position_pin][i].width
                        info.height = activity.height
                        info.all_width = activity.info_2!!.melody[activity.position_pin][i].all_width
                        activity.array_pin.set(activity.position_pin,info)
                        activity.showPinData(activity.array_pin,activity.pin_position,1)
                    }else if (activity.position_pin > activity.array_pin.size-1){//如果position_pin大于最后一个下标，是点击最后一个以后的回答
                        activity.log("***************")
                        val info = MessageInfo()
                        activity.info_2!!.melody[activity.position_pin][i].status = 1
                        info.answer = activity.info_2!!.melody[activity.position_pin][i].path
                        info.status = activity.info_2!!.melody[activity.position_pin][i].id
                        info.width = activity.info_2!!.melody[activity.position_pin][i].width
                        info.height = activity.height
                        info.all_width = activity.info_2!!.melody[activity.position_pin][i].all_width
                        activity.array_pin.add(info)
                        activity.showPinData(activity.array_pin,activity.pin_position,1)

                    }else{//这个是更换选项的执行，点击的时候替换相应位置的答案存储数据，刷新相应位置的数据
                        activity.log("-------------"+activity.pin_position)
                        val info = MessageInfo()
                        activity.info_2!!.melody[activity.position_pin][i].status = 1
                        info.answer = activity.info_2!!.melody[activity.position_pin][i].path
                        info.status = activity.info_2!!.melody[activity.position_pin][i].id
                        info.width = activity.info_2!!.melody[activity.position_pin][i].width
                        info.height = activity.height
                        info.all_width = activity.info_2!!.melody[activity.position_pin][i].all_width
                        activity.array_pin.set(activity.position_pin,info)
                        activity.showPinData(activity.array_pin,activity.pin_position,1)
                    }
                }
            } else {
                // A previously selected option records its own index in status_xian before being
                // cleared.
                if (arrayListTitle.element!![i].status == 1) {
                    arrayListTitle.element!![i].status_xian = i
                }
                arrayListTitle.element!![i].status = 0

            }
        }
        // The next button turns green and clickable only when at least one answer is stored.
        if (activity.array_pin.size>0){
            activity.findViewById<TextView>(R.id.btn_question_next1).setBackgroundResource(R.drawable.btn_login_green)
            activity.findViewById<TextView>(R.id.btn_question_next1).isClickable = true
        }else{
            activity.findViewById<TextView>(R.id.btn_question_next1).setBackgroundResource(R.drawable.btn_login_grey)
            activity.findViewById<TextView>(R.id.btn_question_next1).isClickable = false
        }
        // Refreshes the option list so the status changes above become visible.
        adapter.element!!.notifyDataSetChanged()
        // Every tap updates the selection, but the delayed task starts only if more than 500 ms
        // have passed since the last start. With startTime at 1000, a tap at 1400 starts nothing,
        // and a tap at 1600 starts it and sets startTime to 1600.
        if (System.currentTimeMillis() > startTime.element + 500) {
            startTime.element = System.currentTimeMillis()
            // VideoPinNewPartThread runs when the current slot is at or past the last stored
            // answer, VideoPinAnsweredPartTask when it is earlier.
            if (activity.position_pin>=activity.array_pin.size-1){
                activity.log("9999999999999999")
                val delayTask = VideoPinNewPartThread(this)
                //启动延迟任务
                delayTask.start()
            }else{
                val delayTask = VideoPinAnsweredPartTask(this)
               //启动延迟任务
                delayTask.start()
            }


        }
    }


    override fun onLongClick(position: Int) {

    }
}
