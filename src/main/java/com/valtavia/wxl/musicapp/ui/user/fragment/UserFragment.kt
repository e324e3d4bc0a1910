/*
 * Shows the signed-in user's profile and study figures on a tab and links each row to its own
 * screen. On resume the fragment posts the saved token to the user-info URL through HttpUtil and
 * shows a loading dialog. The reply comes back into handler, which closes the dialog, fills the
 * views, and saves the invite code and the logout flag. The row clicks later pass those saved
 * values to their screens. An empty reply swaps the content for a no-network layout, and a
 * token-failure reply sends the user to login.
 */
package com.valtavia.wxl.musicapp.ui.user.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Config
import com.valtavia.wxl.musicapp.base.ProV4Fragment
import com.valtavia.wxl.musicapp.base.Share
import com.valtavia.wxl.musicapp.info.UserInfo
import com.valtavia.wxl.musicapp.ui.login.CodeActivity
import com.valtavia.wxl.musicapp.ui.user.activity.CouponActivity
import com.valtavia.wxl.musicapp.ui.user.activity.EditInfoActivity
import com.valtavia.wxl.musicapp.ui.user.activity.InviteActivity
import com.valtavia.wxl.musicapp.ui.user.activity.MessageActivity
import com.valtavia.wxl.musicapp.ui.user.activity.OrderActivity
import com.valtavia.wxl.musicapp.ui.user.activity.SettingActivity
import com.valtavia.wxl.musicapp.ui.user.activity.WalletActivity
import com.wt.weiutils.utils.AppManager
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.ImageUtil

import kotlinx.android.synthetic.main.fragment_person.*

import org.json.JSONObject

class UserFragment: ProV4Fragment() {
    /**
     * Filled from the last good reply and passed to SettingActivity; it stays false until a reply
     * with code 200 arrives.
     */
    var allow_logout_forever = false
    var ren_status = 0
    /**
     * Filled from the last good reply and passed to InviteActivity; it stays empty if the share
     * row is tapped before any reply.
     */
    var invite_code: String = ""
    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // isPrepared is set here so that loadData does not request data before the layout exists.
        return inflater.inflate(R.layout.fragment_person, container, false).also {
            isPrepared = true
        }
    }

    /**
     * Each click listener opens one screen; the two edit rows both lead to EditInfoActivity.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.findViewById<RelativeLayout>(R.id.relative_user_edit).setOnClickListener {
            val intent = Intent(activity, EditInfoActivity::class.java)
            startActivity(intent)
        }
        view!!.findViewById<LinearLayout>(R.id.linear_user_edit).setOnClickListener {
            val intent = Intent(activity, EditInfoActivity::class.java)
            startActivity(intent)
        }
        // The retry image on the no-network layout asks for the profile again without waiting for
        // the next resume.
        view!!.findViewById<ImageView>(R.id.image_get_internet).setOnClickListener {
            getInfo()
        }

        view!!.findViewById<RelativeLayout>(R.id.relative_user_coupon).setOnClickListener {
            val intent = Intent(activity, CouponActivity::class.java)
            startActivity(intent)
        }
        view!!.findViewById<RelativeLayout>(R.id.relative_message).setOnClickListener {
            val intent = Intent(activity, MessageActivity::class.java)
            startActivity(intent)
        }
        view!!.findViewById<RelativeLayout>(R.id.relative_user_order).setOnClickListener {
            val intent = Intent(activity, OrderActivity::class.java)
            startActivity(intent)
        }
        view!!.findViewById<RelativeLayout>(R.id.relative_user_setting).setOnClickListener {
            val intent = Intent(activity, SettingActivity::class.java)
            intent.putExtra("allow_logout_forever",allow_logout_forever);
            startActivity(intent)
        }
        view!!.findViewById<RelativeLayout>(R.id.relative_user_wallet).setOnClickListener {
            val intent = Intent(activity, WalletActivity::class.java)
            startActivity(intent)
        }
        view!!.findViewById<RelativeLayout>(R.id.relative_user_share).setOnClickListener {
            val intent = Intent(activity, InviteActivity::class.java)
            intent.putExtra("invite_code",invite_code);
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes on every resume, so changes made on the screens opened from here show up when
        // the user comes back.
        loadData()
    }

    override fun loadData() {
        // Asks only when the layout is inflated and the base class reports the tab as visible, so
        // hidden tabs do not send requests.
        if (isPrepared && isVisable){
            getInfo()
        }
    }

    override fun handler(msg: Message) {
        // The cast runs before the code is checked, so every message sent to this fragment must
        // carry a String in obj.
        val result = msg.obj as String
        if (msg.what == Config.USER_INFO_CODE){
            // Closes the dialog that getInfo opened before the view check, so the dialog is
            // dismissed even when the view is gone.
            loadingDialog!!.dismiss()
            // The user left the tab before the reply, so its view is gone; onResume asks again
            // when the tab is shown.
            if (view == null) return
            // An empty string stands for a failed request; any other text is parsed as JSON, and
            // malformed text would throw here.
            if (result!=""){
                scroll.visibility = View.VISIBLE
                linear_no_internet.visibility = View.GONE
                val json = JSONObject(result)
                // optInt gives 0 when "code" is absent, so such replies go to the else branch.
                if (json.optInt("code")==200){
                    val data = json.optString("data")
                    val info = gson!!.fromJson(data, UserInfo::class.java)
                    // Saves the WeChat and QQ openids and the support mobile through Share, since
                    // this reply is where they come from.
                    Share.saveWei(activity!!,info.wx_openid)
                    Share.saveBao(activity!!,info.qq_openid)
                    Share.saveKefu(activity!!,info.kf_mobile)
                    invite_code = info.invite_code;
                    allow_logout_forever = info.isAllow_logout_forever
                    // Each view is looked up and null-checked on its own, so a layout without one
                    // of these ids skips only that field.
                    if (view!!.findViewById<TextView>(R.id.text_user_name)!=null){
                        // For example, when username is "" the masked mobile is shown; otherwise
                        // the username is shown.
                        if (info.username==""){
                            view!!.findViewById<TextView>(R.id.text_user_name).text = info.mobile_hide
                        }else{
                            view!!.findViewById<TextView>(R.id.text_user_name).text = info.username
                        }
                    }
                    if (view!!.findViewById<TextView>(R.id.text_user_leave)!=null){
                        // For example, level 3 is shown as "Lv3".
                        view!!.findViewById<TextView>(R.id.text_user_leave).text = "Lv"+info.level
                    }
                    if (view!!.findViewById<ImageView>(R.id.image_user_head)!=null){
                        ImageUtil.getInstance().loadCircleImage(activity!!,view!!.findViewById(R.id.image_user_head),info.head_icon_path,0)
                    }
                    if (view!!.findViewById<TextView>(R.id.text_user_content)!=null){
                        view!!.findViewById<TextView>(R.id.text_user_content).text = info.next_test_time
                    }
                    if (view!!.findViewById<TextView>(R.id.text_user_today)!=null){
                        view!!.findViewById<TextView>(R.id.text_user_today).text = info.study_minite
                    }
                    if (view!!.findViewById<TextView>(R.id.text_user_continue)!=null){
                        view!!.findViewById<TextView>(R.id.text_user_continue).text = info.continue_study
                    }
                    if (view!!.findViewById<TextView>(R.id.text_user_total)!=null){
                        view!!.findViewById<TextView>(R.id.text_user_total).text = info.study_time
                    }
                    if (view!!.findViewById<TextView>(R.id.text_vip_status)!=null){
                        view!!.findViewById<TextView>(R.id.text_vip_status).text = info.vip_status_text
                    }
                } else {
                    // Token rejected: drop stored credentials and go back to login
                    if (json.optString("system_msg") == "token验证失败") {
                        // Credentials are cleared before login starts, then every activity that
                        // AppManager tracks is finished.
                        Share.clearUidOrToken(activity!!)
                        activity!!.startActivity(Intent(activity!!, CodeActivity::class.java))
                        AppManager.getInstance().finishAllActivity()
                    }
                }
            }else{
                // Shows the retry layout so the user can call getInfo again from the image.
                scroll.visibility = View.GONE
                linear_no_internet.visibility = View.VISIBLE
            }
        }
    }

    private fun getInfo(){
        val json = JSONObject()
        // The version is always 2 and the token is read from Share on each call, so a token saved
        // later is picked up.
        json.put("version",2)
        json.put("token", Share.getToken(activity!!))
        // The reply is tagged with USER_INFO_CODE and delivered to handler, which acts only on
        // that code.
        HttpUtil.getInstance().postJson(Config.USER_INFO_URL,json.toString(),Config.USER_INFO_CODE,"",handler)
        // Shown after posting; it is dismissed in handler when the tagged reply arrives.
        loadingDialog!!.show()
    }

}
