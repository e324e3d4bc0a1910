/*
 * Binds a list of answer boxes, one EditText per QuestionInfo.ListBean, for a QuestionXuanActivity
 * that must be the context, or else each cast throws. Binding refills a box from array_answer at
 * its row, swaps in a fresh TextWatcher that sends space-free text to setPosition, and gives the
 * first row focus with the keyboard kept open.
 */
package com.valtavia.wxl.musicapp.ui.main.adapter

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
import com.valtavia.wxl.musicapp.ui.main.activity.QuestionXuanActivity

class QuestionXuanBoxesAdapter(
  context: Context,
  list: ArrayList<QuestionInfo.ListBean>,
  click: View.OnClickListener) : BaseAdapter<QuestionInfo.ListBean>(context, list, click) {

  override fun onBindViewHolder(vh1: RecyclerView.ViewHolder, position: Int) {
    val vh = vh1 as VH
    val bean: QuestionInfo.ListBean = list[position]
    // This must come before setText. The earlier bind's watcher is still attached, fires on the
    // refill and reads this tag, so the refill goes to this row's index rather than the row the
    // box showed before.
    vh.edit_question.tag = position
    // A recycled box shows this row's own text, not what was typed into the row it showed before.
    vh.edit_question.setText((context as QuestionXuanActivity).array_answer[position])
    if (position == 0){
      vh.edit_question.isFocusable = true;
      vh.edit_question.isFocusableInTouchMode = true;
      vh.edit_question.requestFocus()
      vh.edit_question.hint = ""
      var mQuestionActivity:QuestionXuanActivity = context as QuestionXuanActivity;
      // Asks the window to always show the soft keyboard when it gets focus, so typing can start
      // in the focused first box.
      mQuestionActivity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
    // One watcher a box: the one added by an earlier bind is taken off first.
    vh.edit_question.removeTextChangedListener(vh.watcher)
    vh.watcher = object : TextWatcher{
      override fun afterTextChanged(s: Editable?) {
        val parseInt = vh.edit_question.tag.toString().toInt();
        var mQuestionActivity:QuestionXuanActivity = context as QuestionXuanActivity;
        // Strips every space before handing the text on, e.g. "do re mi" becomes "doremi".
        mQuestionActivity.setPosition(parseInt,s.toString().replace(" ",""))

      }

      override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
      }

      override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
      }

    }
    vh.edit_question.addTextChangedListener(vh.watcher)

    // This is set on each bind, and setting it again replaces the previous listener, so a box has
    // only one.
    vh.edit_question.setOnFocusChangeListener { v, hasFocus ->
      val edittext:EditText = v as EditText;
      when (v.id) {
        R.id.edit_question ->{
          if (hasFocus) {
            edittext.hint = "";
          } else {
            edittext.hint = "请在这里输入";
          }
        }
      }
    }
  }

  override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    val viewitem = inflater.inflate(R.layout.item_question, parent, false)
    return VH(viewitem)
  }

  override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {
  }

  inner class VH(viewitem: View) : RecyclerView.ViewHolder(viewitem) {
    val edit_question = viewitem.findViewById(R.id.edit_question) as EditText
    var watcher: TextWatcher? = null
  }
}
