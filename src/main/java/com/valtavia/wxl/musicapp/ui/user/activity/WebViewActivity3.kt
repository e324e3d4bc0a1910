/*
 * Shows a web page chosen by the "type" extra. Type 1 loads the money record page and type 2 the
 * invite record page, each with the user's token in the query string. Pages load in a WebView with
 * JavaScript enabled and the default cache mode, after the status bar and title bar are tinted
 * green.
 */
package com.valtavia.wxl.musicapp.ui.user.activity

import android.os.Message
import android.webkit.WebSettings
import android.webkit.WebView

import androidx.core.content.ContextCompat

import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Config
import com.valtavia.wxl.musicapp.base.ProActivity
import com.valtavia.wxl.musicapp.base.Share
import com.wt.weiutils.utils.HttpUtil

import org.json.JSONObject

class WebViewActivity3 : ProActivity() {
    var type = ""
    var status = ""
    override fun initView() {
        setStatusBar(R.color.green)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this,R.color.green))
        // A missing extra becomes the text "null", which matches neither branch, so no page is
        // loaded.
        type = intent.getStringExtra("type").toString()
        val webSettings: WebSettings = findViewById<WebView>(R.id.webView).settings
        //设置响应js 方法
        webSettings.setJavaScriptEnabled(true)
        // 设置缓存模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        //根据传入的参数再去加载新的网页
        if(type == "1"){
            findViewById<WebView>(R.id.webView).loadUrl("https://app.server.example/api/login/money_record?token=${Share.getToken(this)}")
        }else if (type == "2"){
            findViewById<WebView>(R.id.webView).loadUrl("https://app.server.example/api/login/invite_record?token=${Share.getToken(this)}")
        }
    }
    /**
     * Posts the type to GET_DATE_URL and shows the loading dialog. handler casts the reply to a
     * string but takes no further action on it.
     */
    private fun sendLogin() {
        val jsonObject = JSONObject()
        jsonObject.put("type",type)
        HttpUtil.getInstance().postJson(
            Config.GET_DATE_URL,
            jsonObject.toString(),
            Config.GET_DATE_CODE,
            "",
            handler
        )
        loadingDialog!!.show()
    }

    override fun initData() {

    }

    override fun initListener() {

    }

    override fun setContentView():Int {
        return R.layout.ui_text
    }

    override fun handler(msg: Message) {
        val o = msg.obj as String
    }
}
