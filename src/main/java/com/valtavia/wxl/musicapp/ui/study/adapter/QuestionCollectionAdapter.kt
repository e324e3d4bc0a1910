/*
 * Shows one editable answer field per question and keeps the typed answers in the hosting
 * CollectionActivity. Each bind reads the stored answer for the row's position from array_answer.
 * A text watcher writes edits back through setPosition, using the position held in the field's
 * tag. The context must be a CollectionActivity, since each cast here would otherwise throw
 * ClassCastException.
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
import com.valtavia.wxl.musicapp.ui.study.activity.CollectionActivity

class QuestionCollectionAdapter(
    context: Context,
    list: ArrayList<QuestionInfo.ListBean>,
    click: View.OnClickListener
) : BaseAdapter<QuestionInfo.ListBean>(context, list, click) {
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(inflater.inflate(R.layout.item_question, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val info = list[position]
        // The tag, not the captured position, identifies the row inside the watcher, because the
        // same EditText is rebound to other positions as it is recycled.
        vh.edit_question.setTag(position)
        // Setting the text runs watchers added by earlier bindings of this recycled view, so it
        // takes the answer stored for the new position, which they report back unchanged.
        vh.edit_question.setText((context as CollectionActivity).array_answer[position])
        // Only the first row takes focus, clears its hint and sets the window so the soft keyboard
        // is kept visible.
        if (position == 0) {
            vh.edit_question.isFocusable = true
            vh.edit_question.isFocusableInTouchMode = true
            vh.edit_question.requestFocus()
            vh.edit_question.hint = ""
            (context as CollectionActivity).window
                .setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
        // Watchers added by earlier binds stay attached; since each reads the tag when it runs,
        // all of them report to the position bound now.
        vh.edit_question.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Spaces are removed before storing, so typing "a b" stores "ab", while the field
                // itself still shows the space.
                val position: Int = vh.edit_question.tag.toString().toInt()
                (context as CollectionActivity).setPosition(
                    position,
                    s.toString().replace(" ", "")
                )
            }
        })
        // The hint is cleared while the field has focus and set back to the input prompt when
        // focus leaves, so an empty unfocused field shows the prompt.
        vh.edit_question.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            val editText: EditText = v as EditText
            when (v.getId()) {
                R.id.edit_question -> if (hasFocus) {
                    editText.hint = ""
                    //此处为得到焦点时的处理内容
                } else {
                    editText.hint = "请在这里输入"
                    //此处为失去焦点时的处理内容
                }
            }
        }
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {}


    inner class VH internal constructor(view: View) : RecyclerView.ViewHolder(view) {
        val edit_question: EditText = view.findViewById(R.id.edit_question)
    }

}
