/*
 * Shown after a report is accepted, with the same green bar and 错误上报 title as the report screen.
 * It adds no listeners, and its handler acts on no message code.
 */
package com.valtavia.wxl.musicapp.ui.study.activity

import android.os.Message

import androidx.core.content.ContextCompat

import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.ProActivity

class UpSuccessActivity:ProActivity() {
    override fun handler(msg: Message) {
        val result = msg.obj as String
        when (msg.what) {

        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun setContentView(): Int {
        return R.layout.ui_up_success
    }

    override fun initData() {
        titleBar!!.setTitle("错误上报")
        setStatusBar(R.color.green)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.green));
    }

    override fun initListener() {

    }

    override fun initView() {

    }
}
