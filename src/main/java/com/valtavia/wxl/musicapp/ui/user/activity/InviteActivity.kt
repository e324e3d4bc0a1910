/*
 * Shows the user's invite counts and lets them share an invite link. Each onResume posts the saved
 * token to INVITE_INFO_URL. The reply comes back through handler, which fills the two count views
 * and stores the returned url in share_url. showShare later reads share_url, title and bref to
 * build either a ShareContent for Share.shareToWx or a Bundle for the Tencent QQ share. The two
 * detail links open InviteGuiActivity with a type extra of 1 or 2.
 */
package com.valtavia.wxl.musicapp.ui.user.activity

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Config
import com.valtavia.wxl.musicapp.base.ProActivity
import com.valtavia.wxl.musicapp.base.Share
import com.valtavia.wxl.musicapp.info.ShareContent
import com.valtavia.wxl.musicapp.weight.PopCallBackListener
import com.valtavia.wxl.musicapp.weight.SharePop2
import com.tencent.connect.share.QQShare
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError
import com.wt.weiutils.utils.HttpUtil

import org.json.JSONObject

class InviteActivity:ProActivity() {
    /**
     * Filled from the data.url field of the INVITE_INFO reply and used as the target link by all
     * three share paths. It keeps its initial value until a 200 reply has been handled.
     */
    var share_url=""
    var goods_img=""
    /**
     * Callback handed to Tencent.shareToQQ; each outcome (cancel, success, error) only shows a
     * short toast.
     */
    var qqShareListener: IUiListener =  object: IUiListener {
        override fun onCancel() {
            showToastShort("取消分享")
        }

        override fun onComplete( response: Any) {
            showToastShort("分享成功")
        }

        override fun onError( e: UiError) {
            showToastShort("分享失败")
        }

    }
    /**
     * Title and summary text reused unchanged by every share channel.
     */
    var title="邀请好友"
    var bref="邀请好友，赠送终身vip会员"
    override fun setContentView(): Int {
        return R.layout.ui_invite
    }

    override fun initView() {

    }

    override fun initData() {
        log("share_url==============>")
        // post defers the work until after layout, because measuredHeight is still 0 before the
        // view has been measured.
        findViewById<ImageView>(R.id.image_bg).post {
            val imageBgHeight=findViewById<ImageView>(R.id.image_bg).measuredHeight
            log("share_url==============>" + imageBgHeight)
            val linearAll = findViewById<LinearLayout>(R.id.relative_all)
            // The cast requires the parent of relative_all to be a RelativeLayout; any other
            // parent type throws ClassCastException.
            val layoutParams = linearAll.getLayoutParams() as RelativeLayout.LayoutParams
            // Pulls the content block up over the bottom of the background image. For example, a
            // 1200 px image with qb_px_500 resolving to 500 px gives a 700 px top margin; an image
            // shorter than the dimension gives a negative margin.
            layoutParams.topMargin=imageBgHeight-resources.getDimension(R.dimen.qb_px_500).toInt()
            // Setting the params again requests a new layout pass with the changed margin.
            findViewById<LinearLayout>(R.id.relative_all).setLayoutParams(layoutParams)
        }

    }

    override fun initListener() {
        findViewById<TextView>(R.id.text_share).setOnClickListener {
            showShare()
        }
        // The type extra picks which list InviteGuiActivity requests; it is sent on unchanged as
        // the type field.
        findViewById<TextView>(R.id.text_huode_yuan).setOnClickListener {
            val intent=Intent(this,InviteGuiActivity::class.java)
            intent.putExtra("type","1")
            startActivity(intent)
        }
        findViewById<TextView>(R.id.text_share_ren).setOnClickListener {
            val intent=Intent(this,InviteGuiActivity::class.java)
            intent.putExtra("type","2")
            startActivity(intent)
        }
    }

    override fun onRightClick(v: View) {
        // No type extra is added here, so InviteGuiActivity.initView turns the missing extra into
        // the text "null".
        startActivity(Intent(this,InviteGuiActivity::class.java))

    }

    /**
     * Only replies tagged INVITE_INFO_CODE are handled here, so the request code must match the
     * one sent in getInfo.
     */
    override fun handler(msg: Message) {
        val response=msg.obj as String
        if (msg.what==Config.INVITE_INFO_CODE){
            // The dialog is dismissed before the empty check, so an empty reply still closes the
            // dialog shown in getInfo.
            loadingDialog!!.dismiss()
            if (response==""){
                return
            }
            val jsonObject=JSONObject(response)
            // Any code other than 200 leaves the counts and share_url as they were after the
            // previous load.
            if (jsonObject.optInt("code")==200){
                // The !! makes a 200 reply without a data object throw NullPointerException.
                val dataObj = jsonObject.optJSONObject("data")!!
                val allNum=dataObj.optString("invite_count_all")
                val okNum=dataObj.optString("invite_count_ok")
                findViewById<TextView>(R.id.text_all_count).setText(allNum)
                findViewById<TextView>(R.id.text_ok_count).setText(okNum)
                share_url=dataObj.optString("url")

            }
        }
    }

    private fun getInfo() {
        val jsonObject= JSONObject()
        jsonObject.put("token", Share.getToken(this))
        // The reply is delivered to handler tagged with INVITE_INFO_CODE, which dismisses the
        // loading dialog shown on the next line.
        HttpUtil.getInstance().postJson(Config.INVITE_INFO_URL, jsonObject.toString(),Config.INVITE_INFO_CODE, "", handler)
        loadingDialog!!.show()
    }

    override fun onResume() {
        super.onResume()
        // Reloading on every resume refreshes the counts after returning from InviteGuiActivity or
        // from a share app.
        getInfo()
    }

    private fun showShare() {
        // A new popup is built on each tap, and every callback dismisses it after acting.
        val sharePop = SharePop2(this)
        sharePop.show(object : PopCallBackListener{
            override fun onShareWeChat() {
                val shareContent = ShareContent()
                shareContent.setTitle(title)
                shareContent.setContent(bref)
                shareContent.setUrl(share_url)
                shareContent.setType(1)
                // Same content as onShareFriend; only the last argument differs (1 here, 2 there),
                // selecting the target inside Share.shareToWx.
                Share.shareToWx(this@InviteActivity,shareContent,1)
                sharePop.dismiss()
            }

            override fun onShareFriend() {
                val shareContent = ShareContent()
                shareContent.setTitle(title)
                shareContent.setContent(bref)
                shareContent.setUrl(share_url)
                shareContent.setType(1)
                Share.shareToWx(this@InviteActivity,shareContent,2)
                sharePop.dismiss()
            }

            override fun onShareQQ() {
                val params = Bundle()
                params.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT)
                // 这条分享消息被好友点击后的跳转URL。
                params.putString(QQShare.SHARE_TO_QQ_TARGET_URL, share_url)
                // 分享的标题
                params.putString(QQShare.SHARE_TO_QQ_TITLE, title)
                // 分享的图片URL
                params.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, goods_img)
                // 分享的消息摘要
                params.putString(QQShare.SHARE_TO_QQ_SUMMARY, bref)
                // 应用名称
                params.putString(QQShare.SHARE_TO_QQ_APP_NAME, "音乐app")
                // A Tencent instance is created on each QQ share, and the result is reported to
                // qqShareListener.
                val tencent = Tencent.createInstance("QQ_APP_ID_PLACEHOLDER", this@InviteActivity)
                tencent.shareToQQ(this@InviteActivity, params, qqShareListener)
                sharePop.dismiss()
            }
            override fun onSaveOrCancel() {
                sharePop.dismiss()
            }

        })

    }
}
