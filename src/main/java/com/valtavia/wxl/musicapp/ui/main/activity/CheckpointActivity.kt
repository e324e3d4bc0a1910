/*
 * Fetches a title and two text lines for a test from the server and lets the user start the test.
 * initData reads course_id and calls getInfo, which posts the token and shows the loading dialog.
 * handler takes the reply tagged Config.TIAO_CLERK_CODE, switching between linear_all and
 * linear_no_internet by whether the reply is empty and filling three TextViews on a 200 code.
 * Tapping the no-internet panel calls getInfo again, and btn_login opens QuestionJianActivity with
 * type 3.
 */
package com.valtavia.wxl.musicapp.ui.main.activity

import android.content.Intent
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Config
import com.valtavia.wxl.musicapp.base.ProActivity
import com.valtavia.wxl.musicapp.base.Share
import com.wt.weiutils.utils.HttpUtil

import org.json.JSONObject

class CheckpointActivity : ProActivity() {
    /**
     * Read from the "course_id" int extra, default 0, and passed on to QuestionJianActivity as a
     * String.
     */
    var course_id=0
    var status = ""
    var order_number = ""
    var order_id=""
    var pay_price=""

    override fun handler(msg: Message) {
        val result=msg.obj as String
        if(msg.what== Config.TIAO_CLERK_CODE){
            // Dismissed before the empty check, so the dialog closes on both the content and the
            // no-internet path.
            loadingDialog!!.dismiss()
            if(result!=""){
                // Any non-empty reply shows the content, even when the code is not 200 and the
                // TextViews keep their layout text.
                findViewById<LinearLayout>(R.id.linear_all).visibility = View.VISIBLE
                findViewById<LinearLayout>(R.id.linear_no_internet).visibility = View.GONE
                val jb=JSONObject(result)
                val code=jb.optInt("code")
                if(code==200){
                    var data=jb.optJSONObject("data")
                    // data!! throws if "data" is missing or not an object, and each getString
                    // throws if its key is absent.
                    findViewById<TextView>(R.id.text_check).setText(data!!.getString("title"))
                    findViewById<TextView>(R.id.text_check1).setText(data.getString("clerk1"))
                    findViewById<TextView>(R.id.text_check2).setText(data.getString("clerk2"))
                }
            }else{
                // An empty reply is treated as no connection; the listener on this panel retries
                // getInfo.
                findViewById<LinearLayout>(R.id.linear_all).setVisibility(View.GONE)
                findViewById<LinearLayout>(R.id.linear_no_internet).setVisibility(View.VISIBLE)
            }
        }
    }

    override fun setContentView(): Int {
        return R.layout.ui_checkpoint
    }

    override fun initView() {

    }

    override fun initData() {
        titleBar!!.setTitle("跳关等级测试")
        setStatusBar(R.color.white)
        titleBar!!.setLeftIcon(R.drawable.back)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.white))
        course_id=intent.getIntExtra("course_id",0)
        getInfo()
    }

    override fun initListener() {
       findViewById<LinearLayout>(R.id.linear_no_internet).setOnClickListener(object :View.OnClickListener{
           override fun onClick(v: View?) {
               getInfo()
           }
       })

       findViewById<Button>(R.id.btn_login).setOnClickListener(object :View.OnClickListener{
           override fun onClick(v: View?) {
               val intent= Intent(context, QuestionJianActivity::class.java)
               // Sent as a String, so the receiver must read it with getStringExtra.
               intent.putExtra("course_id",course_id.toString())
               intent.putExtra("type",3)
               startActivity(intent)
           }
       })
    }

    private fun getInfo() {
        val jb= JSONObject()
        jb.put("token",Share.getToken(this))
        // Only the token is posted; course_id is not part of the request.
        HttpUtil.getInstance().postJson(Config.TIAO_CLERK_URL,jb.toString(), Config.TIAO_CLERK_CODE,"",handler)
        loadingDialog!!.show()
    }

}
