/*
 * Shows a message list in a pull-to-refresh RecyclerView, fetching either replies to comments
 * (type "1") or likes from the server with the stored token. Requests go through HttpUtil, and
 * their replies come back to handler keyed by msg.what: both list requests share
 * COMMENT_LIST_CODE, while a like toggle uses ZAN_CODE. loadData builds the adapter and starts the
 * first fetch only once createView has marked the fragment prepared and it is also visible.
 * Tapping a row opens the comment detail, while tapping the like icon stores that row's position,
 * id and like state in fields that the ZAN_CODE branch reads back.
 */
package com.valtavia.wxl.musicapp.ui.user.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evsaria.forum.ui.listener.ItemClickListener
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Config
import com.valtavia.wxl.musicapp.base.ProV4Fragment
import com.valtavia.wxl.musicapp.base.Share
import com.valtavia.wxl.musicapp.info.MyCommentInfo
import com.valtavia.wxl.musicapp.ui.main.activity.CommentDetailActivity
import com.valtavia.wxl.musicapp.ui.user.adapter.CommentMessageAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wt.weiutils.utils.HttpUtil
import org.json.JSONObject

class CommentMessageFragment : ProV4Fragment() {
    /**
     * Backing list handed to the adapter, and the list that the like branch and row taps index
     * into.
     */
    var collectList  = ArrayList<MyCommentInfo>()
    /**
     * "1" selects the reply list; any other value selects the like list.
     */
    var type = ""
    /**
     * Row index of the most recent like tap, set by listener and read when the ZAN_CODE reply
     * arrives.
     */
    var position = 0;
    var adapter: CommentMessageAdapter? = null

    /**
     * This is a member function, not a companion one, so a caller needs some instance to get a new
     * fragment whose arguments carry the list type read in onActivityCreated.
     */
    fun newInstance(types: String): CommentMessageFragment {
        var args = Bundle()
        args.putString("type", types)
        var fragment = CommentMessageFragment()
        fragment.arguments = args
        return fragment
    }

    override fun handler(msg: Message) {
        // The reply body arrives as a String in msg.obj, and an empty string marks a failed
        // request rather than an empty list.
        var response = msg.obj as String
        when (msg.what) {
            Config.COMMENT_LIST_CODE -> {
                loadingDialog!!.dismiss()
                // The user left the page before the reply, so its view is gone; it asks again when
                // it is shown.
                if (view == null) return
                // On failure the refresh spinner stops as failed and the list is swapped for the
                // no-internet panel, whose tap retries the fetch.
                if (response == "") {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishRefresh(false)
                    requireView().findViewById<RecyclerView>(R.id.recycler_message)!!.visibility = View.GONE
                    requireView().findViewById<LinearLayout>(R.id.linear_no_internet)!!.visibility = View.VISIBLE
                } else {
                    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.linear_no_internet)!!.visibility = View.GONE
                    var resultObject = JSONObject(response)
                    if (resultObject.optInt("code") == 200) {
                        var data = resultObject.optString("data")
                        // The TypeToken keeps the generic element type, so Gson builds
                        // MyCommentInfo items rather than plain maps.
                        var typeToken = object : TypeToken<ArrayList<MyCommentInfo>>() {}.type
                        var arr = gson!!.fromJson<ArrayList<MyCommentInfo>>(data, typeToken)
                        // Each item is stamped with the current type in icons, so rows from either
                        // list carry which list they came from.
                        for (i in 0 until arr.size) {
                            arr[i].icons = type
                        }
                        if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout) != null) {
                            adapter!!.updateDataClear(arr)
                        }
                        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishRefresh()
                        // A successful but empty array shows the no-data panel instead of a blank
                        // list.
                        if (arr.size == 0) {
                            requireView().findViewById<LinearLayout>(R.id.linear_no_data)!!.visibility = View.VISIBLE
                            requireView().findViewById<RecyclerView>(R.id.recycler_message)!!.visibility = View.GONE
                        } else {
                            requireView().findViewById<LinearLayout>(R.id.linear_no_data)!!.visibility = View.GONE
                            requireView().findViewById<RecyclerView>(R.id.recycler_message)!!.visibility = View.VISIBLE
                        }
                    } else {
                        // A non-200 code marks the refresh as failed, shows the no-data panel and
                        // toasts the server's msg text.
                        if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout) != null) {
                            requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishRefresh(false)
                        }
                        requireView().findViewById<LinearLayout>(R.id.linear_no_data)!!.visibility = View.VISIBLE
                        requireView().findViewById<RecyclerView>(R.id.recycler_message)!!.visibility = View.GONE
                        showToastShort(activity!!, resultObject.optString("msg"))
                    }
                }
            }
            Config.ZAN_CODE -> {
                loadingDialog!!.dismiss()
                if (view == null) return
                // An empty reply here does nothing beyond closing the dialog.
                if (response != "") {
                    var resultObject = JSONObject(response)
                    if (resultObject.optInt("code") == 200) {
                        log("is_zan==============>" + is_zan)
                        // Flips the like state captured at tap time: for example, is_zan 0 when
                        // tapped becomes 1 after a 200 reply, and 1 becomes 0.
                        if (is_zan == 0) {
                            collectList[position].is_zan = 1
                        } else {
                            collectList[position].is_zan = 0
                        }
                        // Redraws from the tapped row onward so its like icon shows the new state.
                        adapter!!.notifyItemRangeChanged(position, collectList.size)
                    } else {
                        // This branch reads system_msg, while the list branch reads msg.
                        showToastShort(activity!!, resultObject.optString("system_msg"))
                    }
                }
            }
        }
    }


    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        var rootView = inflater.inflate(R.layout.fragment_message, container, false)
        // Marks the view as built so that the isPrepared check in loadData can pass.
        setPrepared(true)
        return rootView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (arguments != null) {
            // A missing argument becomes the string "null", which is not "1" and so falls to
            // getZanList.
            type = arguments!!.getString("type").toString()
        }
        // The first fetch; it does nothing unless the fragment is also visible.
        loadData()
        // Neither request pages, so a load-more gesture ends at once in the no-more-data state.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(it: RefreshLayout) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.finishLoadMoreWithNoMoreData()
            }

        })
        // A pull-to-refresh repeats the fetch for the current type without rebuilding the adapter.
        requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)!!.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(it: RefreshLayout) {
                if (type == "1") {
                    getCommentList()
                } else {
                    getZanList()
                }
            }

        })
        requireView().findViewById<LinearLayout>(R.id.linear_no_internet).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (type == "1") {
                    getCommentList()
                } else {
                    getZanList()
                }
            }

        })
    }

    private fun initAdapter() {
        if (requireView().findViewById<RecyclerView>(R.id.recycler_message) != null) {
            // The list is emptied before the adapter is created over it, so a rebuilt adapter
            // starts with no rows.
            collectList.clear()
            requireView().findViewById<RecyclerView>(R.id.recycler_message)!!.layoutManager = LinearLayoutManager(activity!!)
            // listener handles clicks inside a row, such as the like icon, while the
            // ItemClickListener below handles taps on the whole row.
            adapter = CommentMessageAdapter(activity!!, collectList, listener)
            requireView().findViewById<RecyclerView>(R.id.recycler_message)!!.adapter = adapter!!
            adapter!!.getListener(object : ItemClickListener {
                override fun onItemClick(position: Int) {
                    var intent = Intent(activity, CommentDetailActivity::class.java)
                    // The detail screen opens on the item's father_id, not on its own id.
                    intent.putExtra("comment_id", collectList.get(position).father_id)
                    startActivity(intent)
                }

                override fun onLongClick(position: Int) {
                }
            })
        }
    }

    var status = 0
    override fun onResume() {
        super.onResume()

    }

    override fun loadData() {
        // Both flags must hold; otherwise no adapter is built and no request is sent.
        if (isPrepared() && isVisable()) {
            initAdapter()
            if (type == "1") {
                getCommentList()

            } else {
                getZanList()
            }

        }
    }

    /**
     * 回复评论
     */
    private fun getCommentList() {
        var json = JSONObject()
        json.put("token", Share.getToken(activity!!))
        HttpUtil.getInstance().postJson(Config.COMMENT_LIST_URL, json.toString(), Config.COMMENT_LIST_CODE, "", handler)
        // The dialog shown here is closed by handler at the start of the matching branch.
        loadingDialog!!.show()
    }

    private fun getZanList() {
        var json = JSONObject()
        json.put("token", Share.getToken(activity!!))
        // Both list requests reply under COMMENT_LIST_CODE, so one branch of handler serves
        // either list; only the URL differs.
        HttpUtil.getInstance().postJson(Config.ZAN_LIST_URL, json.toString(), Config.COMMENT_LIST_CODE, "", handler)
        loadingDialog!!.show()
    }

    /**
     * Id of the item being liked, copied from the tapped row and sent by dianZan.
     */
    var target_id = 0
    /**
     * Like state of the tapped row before the request, which decides the direction of the flip in
     * the ZAN_CODE branch.
     */
    var is_zan = 0
    private fun dianZan() {
        var json = JSONObject()
        json.put("target_id", target_id)
        // The like request sends a fixed type of 1 together with the target id and token.
        json.put("type", 1)
        json.put("token", Share.getToken(activity!!))
        HttpUtil.getInstance().postJson(Config.ZAN_URL, json.toString(), Config.ZAN_CODE, "", handler)
        loadingDialog!!.show()
    }

    private val listener = object : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.image_zan -> {
                    // The like icon's tag must hold the row index as integer text, and toInt
                    // throws if it does not.
                    position = v.tag.toString().toInt()
                    target_id = collectList[position].id
                    is_zan = collectList[position].is_zan
                    dianZan()
                }
            }
        }
    }
}
