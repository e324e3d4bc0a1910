/*
 * Acts as a splash screen whose path depends on an agreement value stored through Share. When that
 * value is empty, initView shows a dialog whose text holds two tappable links to WebViewActivity.
 * Agreeing saves the value, and cancelling closes the activity. Once the value is set, or right
 * after agreeing, a background thread waits three seconds, then opens CodeActivity and finishes
 * this screen.
 */
package com.valtavia.wxl.musicapp.ui.login

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Looper
import android.os.Message
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.ProActivity
import com.valtavia.wxl.musicapp.base.Share

class StartActivity : ProActivity() {

    /**
     * Created in dialog_Explain and used by both button listeners to dismiss the dialog.
     */
    private var dialog_tips: Dialog?=null

    override fun handler(msg: Message) {
        val result = msg.obj as String

        when (msg.what) {

        }

    }

    override fun initData() {

    }

    override fun initListener() {

    }

    override fun initView() {
        // An empty stored value means no agreement has been given yet. Any other value skips the
        // dialog and goes straight to the delayed start.
        val agreed=Share.getLat(this)
        if (agreed==""){
            dialog_Explain()
        }else{
            object :Thread(){
                override fun run() {
                    Looper.prepare()
                    try {
                        sleep(3000)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                    val intent=Intent(this@StartActivity,CodeActivity::class.java)
                    startActivity(intent)
                    finish()
                    Looper.myLooper()?.quitSafely()
                    Looper.loop()
                }

            }.start()
        }
    }

    private fun dialog_Explain()
    {
        val inflater = layoutInflater
        val layout = inflater.inflate(R.layout.dialog_xieyi, null)//加载自定义的对话框布局文件
        dialog_tips = AlertDialog.Builder(this).create()
        dialog_tips!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog_tips!!.show()
        // Called after show(), because AlertDialog installs its own content during show and this
        // call replaces it with the custom layout.
        dialog_tips!!.setContentView(layout)
        dialog_tips!!.setCanceledOnTouchOutside(true)
        dialog_tips!!.setCancelable(true)

        val wm = windowManager
        val point = wm.defaultDisplay
        val lp = dialog_tips!!.window!!.attributes
        // The window takes the full display width and has its y offset set to the display height.
        lp.width = point.width
        lp.y=point.height
        dialog_tips!!.window!!.attributes = lp

        // The text is built in two builders so each link's span can use offsets local to its own
        // piece. spanableInfos joins the pieces at the end.
        val spanableInfo= SpannableStringBuilder()
        val spanableInfoYong= SpannableStringBuilder()
        val spanableInfos= SpannableStringBuilder()

        spanableInfo.append("请您务必审慎阅读、充分理解“服务协议”和“隐私政策”各条款，包括但不限于：为了向你提供即时通讯、内容分享等服务，我们需要收集您的设备信息、操作日志等个人信息，你可以在“设置”中查看、变更、删除个人信息并管理你的授权。\n" +
                "你可阅读")
                .append("《用户协议》").append("和")

        spanableInfoYong.append("《隐私政策》")
                .append("了解详细信息。如你同意请点击“同意”开始接受我们的服务")

        // 113..119 are fixed offsets into the text built above; editing that text moves which
        // characters are clickable.
        spanableInfo.setSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                val intent = Intent(this@StartActivity, WebViewActivity::class.java)
                intent.putExtra("type", "1")
                startActivity(intent)
            }
        }, 113, 119, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        spanableInfo.setSpan(ForegroundColorSpan(Color.parseColor("#7dcdbb")), 113, 119, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        dialog_tips!!.findViewById<TextView>(R.id.text_info_xieyi).movementMethod = LinkMovementMethod.getInstance()//开始响应点击事件
        dialog_tips!!.findViewById<TextView>(R.id.text_info_xieyi).text = spanableInfo

        // The range 0..6 covers the six characters of 《隐私政策》 at the start of spanableInfoYong.
        spanableInfoYong.setSpan(object :ClickableSpan(){
            override fun onClick(widget: View) {
                val intent = Intent(this@StartActivity, WebViewActivity::class.java)
                intent.putExtra("type", "2")
                startActivity(intent)
            }

        }, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        dialog_tips!!.findViewById<TextView>(R.id.text_info_xieyi).text = spanableInfoYong

        spanableInfoYong.setSpan(ForegroundColorSpan(Color.parseColor("#7dcdbb")), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        // Appending the Spanned pieces carries their spans along, shifted to their new positions.
        // Both links and both colours therefore survive in the joined text shown last.
        spanableInfos.append(spanableInfo).append(spanableInfoYong)
        dialog_tips!!.findViewById<TextView>(R.id.text_info_xieyi).text = spanableInfos

        dialog_tips!!.findViewById<TextView>(R.id.text_order_sure).setOnClickListener {
            // Saving a non-empty value makes the next launch take the path in initView that skips
            // the dialog.
            Share.saveLat(this,"111")
            object :Thread(){
                override fun run() {
                    Looper.prepare()
                    try {
                        sleep(3000)
                    } catch (e: InterruptedException) {
                        e.printStackTrace()
                    }
                    val intent=Intent(this@StartActivity,CodeActivity::class.java)
                    // Only this first-agree path adds the position extra. The path in initView
                    // starts CodeActivity without it.
                    intent.putExtra("position",0)
                    startActivity(intent)
                    finish()
                    Looper.myLooper()?.quitSafely()
                    Looper.loop()
                }

            }.start()

            dialog_tips!!.dismiss()
        }

        dialog_tips!!.findViewById<TextView>(R.id.text_cancel).setOnClickListener {
            // Cancelling saves nothing, so the dialog appears again on the next launch.
            finish()
            dialog_tips!!.dismiss()
        }
    }


    override fun setContentView(): Int {
        return R.layout.ui_start
    }


}
