/*
 * Shows one comment with its replies, and lets the user delete or like the comment or a reply, or
 * post a reply. Each action posts JSON through HttpUtil with a request code, and handler
 * dispatches the response by msg.what. The shared status field is set before each request (1 for
 * the main comment, 2 for a reply) and read back when the response arrives to pick the id and the
 * UI to update. The position, target_id and fabulous_status fields record which reply the request
 * targets. onResume rebuilds the adapter and reloads, so every return to the screen refreshes it.
 */
package com.valtavia.wxl.musicapp.ui.main.activity

import android.app.Dialog
import android.content.DialogInterface
import android.os.Message
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.evsaria.forum.ui.listener.ItemClickListener
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Config
import com.valtavia.wxl.musicapp.base.ProActivity
import com.valtavia.wxl.musicapp.base.Share
import com.valtavia.wxl.musicapp.info.CommentDetailInfo
import com.valtavia.wxl.musicapp.ui.main.adapter.CommentDetailAdapter
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.ImageUtil
import com.yanzhenjie.alertdialog.AlertDialog

import kotlinx.android.synthetic.main.ui_comment_detail.*

import org.json.JSONObject

/**
 * 评论详情
 */
class CommentDetailActivity : ProActivity() {
    /**
     * Backing list handed to the adapter. initAdapter clears it, and the row listener indexes it
     * by the position carried in each row view's tag.
     */
    var collectList = ArrayList<CommentDetailInfo.CommentDataBean>()
    var adapter: CommentDetailAdapter? = null
    /**
     * Taken from the intent and 0 if the extra is absent. It identifies the main comment for
     * loading, deleting and liking, and it is sent as pid for new replies.
     */
    var comment_id = 0
    /**
     * Like state of the tapped reply, captured at tap time; the ZAN_CODE response branches on this
     * snapshot rather than re-reading the item.
     */
    var fabulous_status = 0
    /**
     * Index and id of the reply being acted on. They are read again only when the response
     * arrives, so a second tap before then overwrites them.
     */
    var position = 0
    var target_id = 0
    private var dialog_tips: Dialog? = null
    //点赞
    var fabulous_status1 = 0
    /**
     * Like count of the main comment. It is adjusted locally after a successful like toggle
     * instead of reloading the detail.
     */
    var fabulous_number = 0
    //课程id
    var course_id = ""
    //1 操作主评论 2 操作回复
    var status = 0
    override fun initData() {
        titleBar!!.setTitle("评价详情")
        setStatusBar(R.color.green)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.green))
        // Missing extra yields 0, which is then sent as comment_id in every request.
        comment_id = intent.getIntExtra("comment_id", 0)
    }

    override fun initView() {}
    override fun setContentView(): Int {
        return R.layout.ui_comment_detail
    }

    /**
     * The header delete and like buttons set status 1 so the shared response handler applies the
     * result to the main comment; the row listener sets 2 instead.
     */
    override fun initListener() {
        image_comment_delete.setOnClickListener {
            status = 1
            outLogin()
        }
        linear_comment_zan.setOnClickListener {
            status = 1
            dianZan()
        }
        text_comment_replay.setOnClickListener {
            dialogReplay()
        }
    }

    /**
     * Confirms before deleting the main comment; deleteComment runs only from the positive button,
     * and the dialog cannot be cancelled by back press.
     */
    private fun outLogin() {
        AlertDialog.newBuilder(context)
                .setCancelable(false)
                .setTitle("提示")
                .setMessage("是否删除该评论？")
                .setPositiveButton("确定") { di: DialogInterface, i: Int ->
                    run {
                        di.dismiss()
                        deleteComment()
                    }
                }
                .setNegativeButton("取消") { di: DialogInterface, i: Int ->
                    run {
                        di.dismiss()
                    }
                }
                .show()
    }

    override fun onResume() {
        super.onResume()
        initAdapter()
        getInfo()
    }

    /**
     * Posts comment_id and token; the response comes back in handler under COMMENT_DETAIL_CODE,
     * which dismisses the loading dialog shown here.
     */
    private fun getInfo() {
        val jsonObject = JSONObject()
        jsonObject.put("comment_id", comment_id)
        jsonObject.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.COMMENT_DETAIL_URL, jsonObject.toString(), Config.COMMENT_DETAIL_CODE, "", handler)
        loadingDialog!!.show()
    }

    //初始化adapter
    private fun initAdapter() {
        // A new adapter is created on each call over the cleared list, and rows reappear only once
        // getInfo's response calls updateDataClear.
        if (recycler_message != null) {
            collectList.clear()
            recycler_message!!.layoutManager = LinearLayoutManager(this)
            // Passing listener routes row delete and like clicks to the handler below; the item
            // click listener registered next does nothing.
            adapter = CommentDetailAdapter(this, collectList, listener)
            recycler_message!!.adapter = adapter
            adapter!!.getListener(object : ItemClickListener {
                override fun onItemClick(position: Int) {

                }

                override fun onLongClick(position: Int) {}
            })
        }
    }

    /**
     * Row views carry their adapter index in the tag, for example tag "3" gives position 3 and
     * target_id collectList[3].id. Reply deletion calls deleteComment directly, without the
     * confirmation dialog used for the main comment.
     */
    private val listener = object : View.OnClickListener {
        override fun onClick(v: View) {
            val vId = v.id
            if (vId == R.id.image_comment_delete) {
                status = 2
                position = Integer.parseInt(v.tag.toString())
                target_id = collectList[position]!!.id
                deleteComment()
            } else if (vId == R.id.linear_comment_zan) {
                status = 2
                position = Integer.parseInt(v.tag.toString())
                target_id = collectList[position]!!.id
                fabulous_status = collectList[position]!!.fabulous_status
                dianZan()
            } else {
                return
            }
        }
    }
    override fun handler(msg: Message) {
        // msg.obj is expected to be the raw response string; an empty string is treated as a
        // failed request.
        val response = msg.obj as String
        if (msg.what == Config.COMMENT_DETAIL_CODE) {
            loadingDialog!!.dismiss()
            // An empty detail response hides the content and shows the no-connection layout.
            if ("" == response) {
                linear_all.visibility = View.GONE
                linear_no_internet.visibility = View.VISIBLE
            } else {
                linear_all.visibility = View.VISIBLE
                linear_no_internet.visibility = View.GONE
                val jsonObject = JSONObject(response)
                if (jsonObject.optInt("code") == 200) {
                    val data = jsonObject.optString("data")
                    val info = gson!!.fromJson(data, CommentDetailInfo::class.java)
                    // Stored so that sendReply can attach the reply to the same course.
                    course_id=info.course_id.toString()
                    // Copies the main comment's username into each reply as p_username, so every
                    // reply row carries its parent author's name.
                    for (i in info.comment_data.indices){
                       info.comment_data[i].p_username=info.username
                    }
                    fabulous_status1 = info.fabulous_status
                    adapter!!.updateDataClear(info.comment_data)
                    text_comment_num.text = "共" + info.reply_number + "条回复"
                    text_comment_content.text = info.content
                    text_comment_replay.text = info.reply_number.toString()
                    fabulous_number = info.fabulous_number
                    // A fabulous_status of 1 shows the orange icon; any other value shows the
                    // plain one.
                    if (info.fabulous_status == 1) {
                        image_icon_zan.setImageResource(R.drawable.msg_zan_orange)
                    } else {
                        image_icon_zan.setImageResource(R.drawable.msg_zan)
                    }
                    text_comment_zan.text = info.fabulous_number.toString()
                    rb.setSelectedNumber(info.stars)
                    text_comment_time.text = info.create_time
                    text_comment_name.text = info.username
                    // The delete icon is shown only when the comment's uid equals the stored
                    // user's uid.
                    if(info.uid==Share.getUid(this)){
                        image_comment_delete.visibility=View.VISIBLE
                    }else{
                        image_comment_delete.visibility=View.GONE
                    }
                    ImageUtil.getInstance().loadCircleImage(this, image_comment_head, info.head_icon_path, 0)

                }
            }
        } else if (msg.what == Config.DELETE_COMMENT_CODE) {
            loadingDialog!!.dismiss()
            if ("" != response) {
                val jsonObject = JSONObject(response)
                if (jsonObject.optInt("code") == 200) {
                    // Status 1 means the main comment was deleted, so the screen closes. Otherwise
                    // the reply row is removed and later rows are rebound so that their tags hold
                    // the shifted indices. For example, removing index 2 of 5 leaves 4 rows and
                    // rebinds from index 2.
                    if(status==1){
                        showToastShort("删除成功")
                       finish()
                    }else {
                        collectList.removeAt(position)
                        adapter!!.notifyItemRemoved(position)
                        adapter!!.notifyItemRangeChanged(position, collectList.size)
                    }
                }
                // The server's system_msg is shown whether or not the code was 200.
                val systemMsg = jsonObject.getString("system_msg")
                showToastShort(systemMsg)
            }
        } else if (msg.what == Config.ZAN_CODE) {
            loadingDialog!!.dismiss()
            if ("" != response) {
                val jsonObject = JSONObject(response)
                if (jsonObject.optInt("code") == 200) {
                    // The main comment toggles locally: state 1 becomes 2 with the count minus
                    // one, and any other state becomes 1 with the count plus one. For example,
                    // liked with 8 likes becomes state 2 with 7.
                    if(status==1){
                        if (fabulous_status1 == 1) {
                            fabulous_status1 = 2
                            fabulous_number--
                            image_icon_zan.setImageResource(R.drawable.msg_zan)
                            text_comment_zan.text = fabulous_number.toString()
                        } else {
                            fabulous_status1 = 1
                            fabulous_number++
                            image_icon_zan.setImageResource(R.drawable.msg_zan_orange)
                            text_comment_zan.text = fabulous_number.toString()
                        }
                    }else {
                        // A reply is toggled the same way on its list item, using the snapshot
                        // taken at tap time, and then rows from that position are rebound.
                        if (fabulous_status == 1) {
                            collectList[position]!!.fabulous_status = 2
                            collectList[position]!!.fabulous_number -= 1
                        } else {
                            collectList[position]!!.fabulous_status = 1
                            collectList[position]!!.fabulous_number += 1
                        }
                        adapter!!.notifyItemRangeChanged(position, collectList.size)
                    }
                } else {
                    val systemMsg = jsonObject.optString("system_msg")
                    showToastShort(systemMsg)
                }
            }
        } else if (msg.what == Config.ADD_COMMENT_CODE) {
            loadingDialog!!.dismiss()
            if ("" != response) {
                val jsonObject = JSONObject(response)
                if (jsonObject.optInt("code") == 200) {
                    // After a successful reply, the whole detail is reloaded so that the new reply
                    // and the updated counts appear.
                    getInfo()
                }
                val systemMsg = jsonObject.optString("system_msg")
                showToastShort(systemMsg)
            }
        }
    }
    /**
     * Status 1 deletes the main comment by comment_id, and status 2 deletes the tapped reply by
     * target_id.
     */
    private fun deleteComment(){
            val jsonObject = JSONObject()
        if(status==1){
            jsonObject.put("comment_id", comment_id)
        }else {
            jsonObject.put("comment_id", target_id)
        }
            jsonObject.put("token", Share.getToken(this))
            HttpUtil.getInstance().postJson(Config.DELETE_COMMENT_URL, jsonObject.toString(), Config.DELETE_COMMENT_CODE, "", handler)
            loadingDialog!!.show()
    }

    /**
     * Likes the main comment or the tapped reply depending on status, with a fixed type of 1. The
     * server response alone decides whether the local state flips.
     */
    private fun dianZan() {
            val jsonObject = JSONObject()
        if(status==1){
            jsonObject.put("target_id", comment_id)
        }else {
            jsonObject.put("target_id", target_id)
        }
            jsonObject.put("type", 1)
            jsonObject.put("token", Share.getToken(this))
            HttpUtil.getInstance().postJson(Config.ZAN_URL, jsonObject.toString(), Config.ZAN_CODE, "", handler)
            loadingDialog!!.show()
    }
    /**
     * content holds the last submitted reply text; stars stays at 5 and is sent with every reply.
     */
    var content = ""
    var stars = 5

    /**
     * 回复弹框
     */
    private fun dialogReplay() {
        // The dialog is created around a plain EditText, but setContentView after show replaces
        // its content with the inflated dialog_comment layout, so the text is read from
        // edit_find_comment1. The window is the display width minus 100 pixels and is offset down
        // by half the display height.
        val inflater = layoutInflater
        val view = inflater.inflate(R.layout.dialog_comment, null)
        val builder = android.app.AlertDialog.Builder(this, R.style.inputDialog)
        val input = EditText(this)
        builder.setView(input)
        dialog_tips = builder.create()
        dialog_tips!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog_tips!!.show()
        dialog_tips!!.setContentView(view)
        dialog_tips!!.setCanceledOnTouchOutside(true)
        val windowManager = windowManager
        val display = windowManager.defaultDisplay
        val wl = dialog_tips!!.window!!.attributes
        wl.width = display.width - 100
        wl.y = display.height / 2
        dialog_tips!!.window!!.attributes = wl
        (view.findViewById<View>(R.id.text_title) as TextView).text = "回复"
        val edit_find_comment = view.findViewById<View>(R.id.edit_find_comment1) as EditText
        edit_find_comment.hint = "请输入内容"
        val text_find_submit = view.findViewById<View>(R.id.text_find_submit1) as TextView
        text_find_submit.setOnClickListener {
            content = (view.findViewById<View>(R.id.edit_find_comment1) as EditText).text.toString()
            // Only an exactly empty string is rejected; the dialog stays open so the user can
            // type.
            if (content == "") {
                showToastShort("请输入回复内容")
                        return@setOnClickListener
            }
            //添加评论
            sendReply()
            dialog_tips!!.dismiss()
        }
        val text_find_cancel = view.findViewById<TextView>(R.id.text_find_cancel)
        text_find_cancel.setOnClickListener {
            dialog_tips!!.dismiss()
        }
        val rb = view.findViewById<View>(R.id.rb) as android.widget.RatingBar
        // The rating bar in the shared dialog layout is hidden because replies always send the
        // fixed stars value.
        rb.visibility = View.GONE
    }
    /**
     * 二级评论
     */
    private fun sendReply(){
            // Sends type 2 with pid set to the main comment's id and course_id from the last
            // detail load; the response is handled under ADD_COMMENT_CODE.
            val jsonObject = JSONObject()
            jsonObject.put("course_id", course_id)
            jsonObject.put("type", 2)
            jsonObject.put("content", content)
            jsonObject.put("pid", comment_id)
            jsonObject.put("stars", stars)
            jsonObject.put("token", Share.getToken(this))
            HttpUtil.getInstance().postJson(Config.ADD_COMMENT_URL, jsonObject.toString(), Config.ADD_COMMENT_CODE, "", handler)
            loadingDialog!!.show()
    }
}
