/*
 * Loads an agreement page whose kind comes from the "type" intent extra. initView colours the
 * status and title bars, sets the title, and then calls getAgreement. getAgreement posts the type
 * as JSON and shows a loading dialog. The reply reaches handler under Config.GET_DATE_CODE, which
 * dismisses the dialog and, when the code is 200, renders data.value as HTML in the WebView.
 */
package com.valtavia.wxl.musicapp.ui.login

import android.os.Message
import android.webkit.WebView
import androidx.core.content.ContextCompat
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Config
import com.valtavia.wxl.musicapp.base.ProActivity
import com.wt.weiutils.utils.HttpUtil
import org.json.JSONObject

/**
 * 用户协议
 */
class WebViewActivity : ProActivity() {
    override fun initData() {
    }

    override fun initView() {
        setStatusBar(R.color.green)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.green))
        // If the extra is missing, toString yields the text "null". That matches neither branch,
        // so the title keeps its layout default.
        type = intent.getStringExtra("type").toString()
        if (type == "1") {
            titleBar!!.title = "服务使用协议"
        } else if (type == "2") {
            titleBar!!.title = "隐私政策"
        }
        getAgreement()
    }

    /**
     * initView sets this before getAgreement reads it, so the request carries the extra's value.
     */
    var type = ""
    private fun getAgreement() {
        val json = JSONObject()
        json.put("type", type)
        HttpUtil.getInstance().postJson(
            Config.GET_DATE_URL,
            json.toString(),
            Config.GET_DATE_CODE,
            "",
            handler
        )
        // Only handler dismisses this, and only when a reply tagged GET_DATE_CODE arrives.
        loadingDialog!!.show()
    }

    override fun setContentView(): Int = R.layout.ui_text

    override fun initListener() {}

    var status = ""
    override fun handler(msg: Message) {
        val json = msg.obj as String
        val code = msg.what
        if (code == Config.GET_DATE_CODE) {
            loadingDialog!!.dismiss()
            // An empty body, a code other than 200 or a missing data object leaves the WebView
            // blank.
            if (json != "") {
                val obj = JSONObject(json)
                val codes = obj.optInt("code")
                if (codes == 200) {
                    val `object` = obj.optJSONObject("data")
                    if (`object` != null) {
                        val value = `object`.optString("value")
                        // The prepended script runs on window load and sets every img to 100%
                        // width with auto height, so server images fit the view width.
                        findViewById<WebView>(R.id.webView).loadDataWithBaseURL(
                            "http://webhost.net",
                            "<script type='text/javascript'> window.onload = function(){var \$img = document.getElementsByTagName('img');for(var p in  \$img){\$img[p].style.width = '100%'; \$img[p].style.height ='auto'}}</script>$value",
                            "text/html",
                            "UTF-8",
                            null
                        )
                    }
                }
            }
        }
    }
}
