/*
 * Binds each wrong-answer question row to an EditText whose text is kept in the host
 * ErrorActivity's array_answer, indexed by row. Binding fills the field from array_answer. Every
 * later text change is sent back through ErrorActivity.setPosition with spaces stripped, so the
 * activity holds the answers, not the list items. The row index is kept in the EditText tag. The
 * adapter must be given an ErrorActivity as its context, because both binding and the watcher cast
 * to it.
 */
package com.valtavia.wxl.musicapp.ui.study.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.BaseAdapter
import com.valtavia.wxl.musicapp.info.QuestionInfo
import com.valtavia.wxl.musicapp.ui.study.activity.ErrorActivity

/**
 * 错题
 */
class QuestionErrorAdapter(context: Context, list: ArrayList<QuestionInfo.ListBean?>, click: View.OnClickListener) : BaseAdapter<QuestionInfo.ListBean?>(context, list, click) {

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(inflater.inflate(R.layout.item_question,parent,false))
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val edit_question = view.findViewById<EditText>(R.id.edit_question)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh: VH = holder as VH
        val bean = list[position]
        // The watcher reads this tag when the text changes, not a position captured at bind time,
        // so a recycled view reports to the row it currently shows.
        vh.edit_question.tag = position
        // A reused view shows the answer stored for this row, never text typed into another row;
        // watchers of earlier bindings report it back unchanged.
        vh.edit_question.setText((context as ErrorActivity).array_answer[position])
        // Only the first row takes focus on bind, with its hint cleared and the soft keyboard
        // forced visible, so typing can start at once.
        if (position==0){
            vh.edit_question.setFocusable(true)
            vh.edit_question.setFocusableInTouchMode(true)
            vh.edit_question.requestFocus()
            vh.edit_question.hint = ""
            (context as ErrorActivity).window.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }

        vh.edit_question.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }
            override fun afterTextChanged(s: Editable?) {
                val pos = vh.edit_question.tag.toString().toInt()
                (context as ErrorActivity).setPosition(pos, s.toString().replace(" ", ""))
            }
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        // The hint is cleared while the field has focus and the prompt returns when focus leaves.
        vh.edit_question.setOnFocusChangeListener { v, hasFocus ->
            val editText = v as EditText
            when(v.id){
                R.id.edit_question ->{
                    if (hasFocus) {
                        editText.hint = ""
                    } else {

                        editText.hint = "请在这里输入"
                    }
                }
            }
        }
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {

    }
}
