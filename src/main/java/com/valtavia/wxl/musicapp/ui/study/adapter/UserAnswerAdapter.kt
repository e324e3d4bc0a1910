/*
 * Shows a user's answers, one per row, marking each as right or wrong by its status.
 * onBindViewHolder writes the answer text and then styles the row, and onUpdateHolder does nothing
 * with payloads.
 */
package com.valtavia.wxl.musicapp.ui.study.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.BaseAdapter
import com.valtavia.wxl.musicapp.info.QuestionInfo

class UserAnswerAdapter(
    context: Context,
    list: ArrayList<QuestionInfo.AnswerBean.UAnswerBean>,
    click: View.OnClickListener
) : BaseAdapter<QuestionInfo.AnswerBean.UAnswerBean>(context, list, click) {

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(inflater.inflate(R.layout.item_question1, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val info = list[position]
        vh.edit_question.text = info.answer
        //1 选对   2  选错
        if (info.status == 1) {
            // Status 1 gives dark text on a transparent background; every other value, not only 2,
            // gets the red error style.
            vh.edit_question.setTextColor(Color.parseColor("#3c3c3c"))
            vh.edit_question.setBackgroundResource(R.color.transparent)
        } else {
            // Both branches set the text colour and the background, so a recycled row never keeps
            // the styling of the answer it showed before.
            vh.edit_question.setTextColor(Color.parseColor("#ffffff"))
            vh.edit_question.setBackgroundResource(R.drawable.btn_red_error)
        }
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {}

    inner class VH internal constructor(view: View) : RecyclerView.ViewHolder(view) {
        val  edit_question: TextView = view.findViewById(R.id.edit_question)
    }

}
