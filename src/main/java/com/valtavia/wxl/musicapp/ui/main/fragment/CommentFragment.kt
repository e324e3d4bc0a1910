/*
 * Shows the comment list and star summary for the course of the host CourseDetailActivity. It also
 * lets the user post a rated comment, or reply to, delete or like a comment. Every server call
 * builds a JSON body, posts it through HttpUtil with a request code and shows loadingDialog. The
 * reply then arrives in handler, which branches on that code, dismisses the dialog and updates the
 * views. Row clicks store the row index and ids in the fields position, comment_id, target_id and
 * fabulous_status before a request is sent, and handler applies the reply to whatever row those
 * fields name when it arrives. Reading the order property is what sends the list request, and page
 * decides whether the result replaces the list (page 1) or is appended (higher pages).
 */
package com.valtavia.wxl.musicapp.ui.main.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evsaria.forum.ui.listener.ItemClickListener
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Config.Companion.ADD_COMMENT_CODE
import com.valtavia.wxl.musicapp.base.Config.Companion.ADD_COMMENT_URL
import com.valtavia.wxl.musicapp.base.Config.Companion.COURSE_DETAIL_CODE
import com.valtavia.wxl.musicapp.base.Config.Companion.COURSE_DETAIL_URL
import com.valtavia.wxl.musicapp.base.Config.Companion.DELETE_COMMENT_CODE
import com.valtavia.wxl.musicapp.base.Config.Companion.DELETE_COMMENT_URL
import com.valtavia.wxl.musicapp.base.Config.Companion.ZAN_CODE
import com.valtavia.wxl.musicapp.base.Config.Companion.ZAN_URL
import com.valtavia.wxl.musicapp.base.ProV4Fragment
import com.valtavia.wxl.musicapp.base.Share.Companion.getToken
import com.valtavia.wxl.musicapp.info.CommentInfo
import com.valtavia.wxl.musicapp.ui.main.activity.CommentDetailActivity
import com.valtavia.wxl.musicapp.ui.main.activity.CourseDetailActivity
import com.valtavia.wxl.musicapp.ui.main.adapter.CommentAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wt.weiutils.utils.HttpUtil

import org.json.JSONObject

/**
 * The host activity must be a CourseDetailActivity, because order, sendComment and sendReply cast
 * activity to that type to read the course id.
 */
class CommentFragment : ProV4Fragment() {
    private var dialog_tips: Dialog? = null
    /**
     * Row data for the list; the adapter is built over it in initAdapter, and handler indexes it
     * by position when a delete or like succeeds.
     */
    var collectList: ArrayList<CommentInfo.CommentBean.ListBean> = ArrayList()
    var comment_id = 0
    var target_id = 0
    var title = ""
    var content = ""
    var position: Int = 0
    /**
     * Star count for a new comment, updated from the RatingBar; it starts at 1, and a value of 0
     * blocks submission in dialog_tips. sendReply also sends whatever value it last held.
     */
    var stars: Int = 1//星星
    /**
     * Page sent by order; 1 makes handler replace the list and redraw the rating summary, while
     * larger values append.
     */
    var page = 1
    var adapter: CommentAdapter? = null
    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.fragment_comment, container, false)
        // Marks the view as ready, so loadData proceeds once the fragment is also visible.
        setPrepared(true)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Load-more asks for the next page; the bare read of order is what sends the request.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(OnLoadMoreListener {
            page++
            order
        })
        // Pull-to-refresh goes back to the first page, so handler replaces the rows rather than
        // appending.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(OnRefreshListener {
            page = 1
            order
        })

        // Tapping the comment prompt opens the rated comment dialog.
        requireView().findViewById<TextView>(R.id.text_comment).setOnClickListener {
            dialog_tips()
        }


        // Tapping the no-connection panel resends the request for the current page.
        requireView().findViewById<LinearLayout>(R.id.linear_no_internet).setOnClickListener {
            order
        }
    }

    /**
     * Builds and shows the dialog for a new rated comment, titled with the course title taken from
     * the last successful list reply.
     */
    private fun dialog_tips() {
        val layoutInflater = layoutInflater
        val layoutType = layoutInflater.inflate(R.layout.dialog_comment, null)
        val builder = AlertDialog.Builder(activity, R.style.inputDialog)
        builder.setView(EditText(activity))
        dialog_tips = builder.create()
        dialog_tips!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog_tips!!.show()
        // The layout set here after show() replaces the EditText that was given to the builder as
        // the dialog's content.
        dialog_tips!!.setContentView(layoutType)
        dialog_tips!!.setCanceledOnTouchOutside(true)
        val windowManager = activity!!.windowManager
        val d = windowManager.defaultDisplay // 为获取屏幕宽、高
        val p = dialog_tips!!.window!!.attributes // 获取对话框当前的参数值
        // For example, on a 1080-pixel-wide display the dialog is 980 pixels wide; it is also
        // offset vertically by half the display height.
        p.width = d.width - 100 // 宽度为屏幕宽度减100
        p.y = d.height / 2
        dialog_tips!!.window!!.attributes = p
        layoutType.findViewById<TextView>(R.id.text_title).setText(title)
        layoutType.findViewById<TextView>(R.id.text_find_submit1).setOnClickListener {
            content = layoutType.findViewById<EditText>(R.id.edit_find_comment1).text.toString()
            // A rating of 0 keeps the dialog open with a toast; any other rating sends the
            // comment, and the dialog closes after the request is posted. Empty text is accepted
            // here, unlike in dialogReplay.
            if (stars == 0) {
                showToastShort(activity!!, "最少评价一颗星")
                return@setOnClickListener
            } else {
                sendComment()
            }
            dialog_tips!!.dismiss()
        }
        layoutType.findViewById<TextView>(R.id.text_find_cancel).setOnClickListener { dialog_tips!!.dismiss() }
        // The rating is truncated to whole stars, so 3.5 becomes 3.
        layoutType.findViewById<RatingBar>(R.id.rb).setOnRatingBarChangeListener { ratingBar, rating, fromUser -> stars = rating.toInt() }
    }

    /**
     * Recreates the adapter over collectList on every call and passes it listener, which handles
     * the delete, like and reply buttons in each row.
     */
    private fun initAdapter() {
        if (requireView().findViewById<RecyclerView>(R.id.recycler_course) != null) {
            requireView().findViewById<RecyclerView>(R.id.recycler_course).layoutManager = LinearLayoutManager(activity!!)
            adapter = CommentAdapter(activity!!, collectList, listener)
            requireView().findViewById<RecyclerView>(R.id.recycler_course).adapter = adapter
            // A row tap opens CommentDetailActivity with that comment's id under the extra key
            // comment_id.
            adapter!!.getListener(object : ItemClickListener {
                override fun onItemClick(position: Int) {
                    val intent = Intent(activity, CommentDetailActivity::class.java)
                    intent.putExtra("comment_id", collectList[position].id)
                    startActivity(intent)
                }

                override fun onLongClick(position: Int) {}
            })
        }
    }
    /**
     * Reloads the first page each time the fragment resumes.
     */
    override fun  onResume () {
        super.onResume()
        loadData()
    }
    /**
     * Does nothing until the view is prepared and the fragment is visible; after that it rebuilds
     * the adapter and requests page 1.
     */
    override fun loadData() {
        if (isPrepared() && isVisable()) {
            initAdapter()
            page = 1
            order
        }
    }

    /**
     * Receives the reply to every request in this class, keyed by msg.what, with msg.obj holding
     * the response body as a string. An empty body shows the no-connection panel for the list
     * request and is ignored for the other requests.
     */
    override fun handler(msg: Message) {
        val obj = msg.obj as String
        if (msg.what == COURSE_DETAIL_CODE) {//详情
            loadingDialog!!.dismiss()
            if (obj == "") {
                requireView().findViewById<LinearLayout>(R.id.linear_no_internet).visibility = View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.recycler_course).visibility = View.GONE
                // Both refresh and load-more are finished as failed, because the failed request
                // may have come from either gesture.
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
            } else {
                requireView().findViewById<LinearLayout>(R.id.linear_no_internet).visibility = View.GONE
                requireView().findViewById<RecyclerView>(R.id.recycler_course).visibility = View.VISIBLE
                val jsonObject = JSONObject(obj)
                // Only code 200 is parsed; any other code ends paging or shows the empty view, and
                // then toasts msg.
                if (jsonObject.optInt("code") == 200) {
                    val data = jsonObject.optString("data")
                    val courseInfo = gson!!.fromJson(data, CommentInfo::class.java)
                    // Kept as the title of the comment and reply dialogs.
                    title = courseInfo.title
                    if (page == 1) {
                        // The rating summary is redrawn only for page 1, and is shown only when
                        // user_comment_status is 1; in every other case the add-comment prompt is
                        // shown.
                        if (courseInfo.comment.user_comment_status == 1) {
                            requireView().findViewById<LinearLayout>(R.id.linear_comment_not).visibility = View.GONE
                            requireView().findViewById<LinearLayout>(R.id.linear_comment_yes).visibility = View.VISIBLE
                            //评论
                            requireView().findViewById<TextView>(R.id.text_comment_total).setText(courseInfo.comment.avg_comment.ave_stars)

                            // Each star share is scaled by 10 for its bar, so "3.7" gives progress
                            // 37. A non-numeric value makes parseDouble throw.
                            requireView().findViewById<SeekBar>(R.id.seekbar5).progress = (java.lang.Double.parseDouble(courseInfo.comment.avg_comment.xing5) * 10).toInt()
                            requireView().findViewById<SeekBar>(R.id.seekbar4).progress = (java.lang.Double.parseDouble(courseInfo.comment.avg_comment.xing4) * 10).toInt()
                            requireView().findViewById<SeekBar>(R.id.seekbar3).progress = (java.lang.Double.parseDouble(courseInfo.comment.avg_comment.xing3) * 10).toInt()
                            requireView().findViewById<SeekBar>(R.id.seekbar2).progress = (java.lang.Double.parseDouble(courseInfo.comment.avg_comment.xing2) * 10).toInt()
                            requireView().findViewById<SeekBar>(R.id.seekbar1).progress = (java.lang.Double.parseDouble(courseInfo.comment.avg_comment.xing1) * 10).toInt()

                        } else {
                            //显示添加评论
                            requireView().findViewById<LinearLayout>(R.id.linear_comment_not).visibility = View.VISIBLE
                            requireView().findViewById<LinearLayout>(R.id.linear_comment_yes).visibility = View.GONE
                        }
                    }
                    if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout) != null) {
                        // Later pages append to the adapter and finish load-more; page 1 replaces
                        // the adapter data and shows the empty view when the list has no rows.
                        if (page != 1) {
                            adapter!!.updateData(courseInfo.comment.list)
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                        } else {
                            adapter!!.updateDataClear(courseInfo.comment.list)
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                            if (courseInfo.comment.list.size == 0) {
                                requireView().findViewById<LinearLayout>(R.id.linear_no_data).visibility = View.VISIBLE
                                requireView().findViewById<RecyclerView>(R.id.recycler_course).visibility = View.GONE
                            } else {
                                requireView().findViewById<LinearLayout>(R.id.linear_no_data).visibility = View.GONE
                                requireView().findViewById<RecyclerView>(R.id.recycler_course).visibility = View.VISIBLE
                            }
                        }
                    }
                } else {
                    if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout) != null) {
                        // For a later page, a non-200 code is treated as the end of the data, so
                        // load-more stops offering more.
                        if (page != 1) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                        } else {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                            requireView().findViewById<LinearLayout>(R.id.linear_no_data).visibility = View.VISIBLE
                            requireView().findViewById<RecyclerView>(R.id.recycler_course).visibility = View.GONE
                        }
                    }
                    showToastShort(activity!!, jsonObject.optString("msg"))
                }
            }
        } else if (msg.what == ADD_COMMENT_CODE) {//提交评论
            loadingDialog!!.dismiss()
            if (obj == "") {
            } else {
                val jsonObject = JSONObject(obj)
                if (jsonObject.optInt("code") == 200) {
                    // Once a comment or reply is accepted, the list reloads from page 1 so the new
                    // entry and the updated summary appear.
                    page = 1
                    order
                }
                // system_msg is shown whether or not the post succeeded.
                showToastShort(activity!!, jsonObject.optString("system_msg"))

            }

        } else if (msg.what == DELETE_COMMENT_CODE) {//删除评论
            loadingDialog!!.dismiss()
            if (obj == "") {

            } else {
                val jsonObject = JSONObject(obj)
                if (jsonObject.optInt("code") == 200) {
                    // position was set by the row click that started the delete. Rows from that
                    // index onward are renotified so they rebind with their new indexes, which
                    // listener reads back from each button's tag.
                    collectList.removeAt(position)
                    adapter!!.notifyItemRemoved(position)
                    adapter!!.notifyItemRangeChanged(position, collectList.size)
                } else {
                    showToastShort(activity!!, jsonObject.optString("system_msg"))
                }

            }
        } else if (msg.what == ZAN_CODE) {//点赞
            loadingDialog!!.dismiss()
            if (obj == "") {

            } else {
                val jsonObject = JSONObject(obj)
                if (jsonObject.optInt("code") == 200) {
                    // fabulous_status is the row's state captured at click time. A value of 1
                    // flips to 2 and lowers the count; any other value flips to 1 and raises it.
                    // For example, status 1 with count 5 becomes status 2 with count 4.
                    if (fabulous_status == 1) {
                        collectList[position].fabulous_status = 2
                        collectList[position].fabulous_number = collectList[position].fabulous_number - 1
                    } else {
                        collectList[position].fabulous_status = 1
                        collectList[position].fabulous_number = collectList[position].fabulous_number + 1
                    }
                    // Renotifies rows from position onward so the changed like state and count are
                    // redrawn.
                    adapter!!.notifyItemRangeChanged(position, collectList.size)
                } else {
                    showToastShort(activity!!, jsonObject.optString("system_msg"))
                }

            }
        }
    }

    /**
     * Like state of the tapped row, copied by listener before dianZan so handler knows which way
     * to toggle.
     */
    var fabulous_status = 0

    /**
     * A property whose getter sends the list request for the current page. Each read, even as a
     * bare statement, posts a new request and shows the loading dialog; handler dismisses it.
     */
    private val order: Unit
        get() {
            val json = JSONObject()
            json.put("course_id", (activity as CourseDetailActivity).getCourseId().toString())
            json.put("type", 3)
            json.put("page", page)
            json.put("token", getToken(activity!!))
            HttpUtil.getInstance().postJson(COURSE_DETAIL_URL, json.toString(), COURSE_DETAIL_CODE, "", handler)
            loadingDialog!!.show()

        }

    /**
     * Posts a new top-level comment with type 1 and the current content and stars; the reply
     * reaches handler under ADD_COMMENT_CODE.
     */
    private fun sendComment() {
        val json = JSONObject()
        json.put("course_id", (activity as CourseDetailActivity).getCourseId().toString())
        json.put("type", 1)
        json.put("content", content)
        json.put("stars", stars)
        json.put("token", getToken(activity!!))
        HttpUtil.getInstance().postJson(ADD_COMMENT_URL, json.toString(), ADD_COMMENT_CODE, "", handler)
        loadingDialog!!.show()

    }

    /**
     * Deletes the comment whose id listener stored in comment_id; on success, handler removes the
     * row at position.
     */
    private fun deleteComment() {
        val json = JSONObject()
        json.put("comment_id", comment_id)
        json.put("token", getToken(activity!!))
        HttpUtil.getInstance().postJson(DELETE_COMMENT_URL, json.toString(), DELETE_COMMENT_CODE, "", handler)
        loadingDialog!!.show()

    }

    /**
     * Toggles a like on target_id; handler shows the result by editing the row locally rather than
     * reloading the list.
     */
    private fun dianZan() {
        val json = JSONObject()
        json.put("target_id", target_id)
        json.put("type", 1)
        json.put("token", getToken(activity!!))
        HttpUtil.getInstance().postJson(ZAN_URL, json.toString(), ZAN_CODE, "", handler)
        loadingDialog!!.show()

    }

    /**
     * Uses the same endpoint and reply code as sendComment, but with type 2 and pid set to the
     * parent comment_id, so both share one handler branch.
     */
    private fun sendReply() {
        val json = JSONObject()
        json.put("course_id", (activity as CourseDetailActivity).getCourseId().toString())
        json.put("type", 2)
        json.put("content", content)
        json.put("pid", comment_id)
        json.put("stars", stars)
        json.put("token", getToken(activity!!))
        HttpUtil.getInstance().postJson(ADD_COMMENT_URL, json.toString(), ADD_COMMENT_CODE, "", handler)
        loadingDialog!!.show()

    }

    /**
     * This asks for confirmation before deleting. It uses the `comment_id` set when the row's delete
     * icon was tapped.
     */
    private fun outLogin() {
        // The dialog cannot be cancelled, so only its two buttons close it, and only the positive
        // button sends the delete.
        com.yanzhenjie.alertdialog.AlertDialog.newBuilder(context).setCancelable(false).setTitle("提示")
                .setMessage("是否删除该评论？").setPositiveButton("确定") { dialog, which ->
                    dialog.dismiss()
                    deleteComment()
                }.setNegativeButton("取消") { dialog, which -> dialog.dismiss() }
                .show()
    }

    /**
     * Reply dialog that reuses the comment layout with the RatingBar hidden. Unlike dialog_tips,
     * it rejects empty text and leaves stars unchanged.
     */
    private fun dialogReplay() {
        val layoutInflater = layoutInflater
        val layoutType = layoutInflater.inflate(R.layout.dialog_comment, null)
        val builder = AlertDialog.Builder(activity, R.style.inputDialog)
        builder.setView(EditText(activity))
        dialog_tips = builder.create()
        dialog_tips!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog_tips!!.show()
        dialog_tips!!.setContentView(layoutType)
        dialog_tips!!.setCanceledOnTouchOutside(true)
        val windowManager = activity!!.windowManager
        val d = windowManager.defaultDisplay // 为获取屏幕宽、高
        val p = dialog_tips!!.window!!.attributes // 获取对话框当前的参数值
        p.width = d.width - 100 // 宽度为屏幕宽度减100
        p.y = d.height / 2
        dialog_tips!!.window!!.attributes = p
        layoutType.findViewById<TextView>(R.id.text_title).setText(title)
        layoutType.findViewById<EditText>(R.id.edit_find_comment1).setHint("请输入内容")
        layoutType.findViewById<TextView>(R.id.text_find_submit1).setOnClickListener {
            content = layoutType.findViewById<EditText>(R.id.edit_find_comment1).text.toString()
            if (content == "") {
                showToastShort(activity!!, "请输入回复内容")
                return@setOnClickListener
            } else {
                sendReply()
            }
            dialog_tips!!.dismiss()
        }
        layoutType.findViewById<TextView>(R.id.text_find_cancel).setOnClickListener { dialog_tips!!.dismiss() }
        layoutType.findViewById<RatingBar>(R.id.rb).visibility = View.GONE
    }

    var status: Int = 0
    /**
     * Click handler passed to the adapter; each row button's tag holds its index in collectList,
     * which is stored in position before any request is sent.
     */
    private val listener = View.OnClickListener { v ->
        when (v.id) {
            // Saves the row's id for deleteComment and asks for confirmation first.
            R.id.image_comment_delete -> {
                position = v.tag.toString().toInt()
                comment_id = collectList[position].id
                outLogin()

            }
            // Copies the row's current like state before sending, so handler can toggle it when
            // the reply arrives.
            R.id.linear_comment_zan -> {
                position = v.tag.toString().toInt()
                target_id = collectList[position].id
                fabulous_status = collectList[position].fabulous_status
                dianZan()
            }
            // Stores the parent id that sendReply sends as pid.
            R.id.text_comment_replay -> {
                position = v.tag.toString().toInt()
                comment_id = collectList[position].id
                dialogReplay()
            }
        }
    }
}
