/*
 * Shows the message list in recycler_message, with pull-to-refresh and panels for no data and no
 * network. When the fragment is resumed and both isPrepared and isVisable hold, loadData rebuilds
 * the adapter on the emptied collectList and calls getMessageList. getMessageList posts the token
 * and shows the loading dialog. The reply comes back in handler under MESSAGE_LIST_CODE, where it
 * is parsed into ContentInfo items and handed to the adapter, and the screen switches between
 * list, no-data and no-internet views. Loading more ends at once, so there is no paging.
 */
package com.valtavia.wxl.musicapp.ui.user.fragment

import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import com.evsaria.forum.ui.listener.ItemClickListener
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Config
import com.valtavia.wxl.musicapp.base.ProV4Fragment
import com.valtavia.wxl.musicapp.base.Share
import com.valtavia.wxl.musicapp.info.ContentInfo
import com.valtavia.wxl.musicapp.ui.user.adapter.MessageAdapter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wt.weiutils.utils.HttpUtil

import kotlinx.android.synthetic.main.fragment_message.*

import org.json.JSONObject

/**
 * 消息列表
 */
class MessageFragment : ProV4Fragment(){

    /**
     * The adapter is null until initAdapter runs with the recycler view present, and handler
     * relies on it then.
     */
    var adapter: MessageAdapter?=null
    var status = 0
    /**
     * This list is the one handed to MessageAdapter, and initAdapter clears it before each new
     * adapter.
     */
    var collectList:ArrayList<ContentInfo> = ArrayList()

    /**
     * Every message is cast to String before the code is checked. Only MESSAGE_LIST_CODE is acted
     * on, and other codes are just logged.
     */
    override fun handler(msg: Message) {
        var str = msg.obj as String
        log("str============>$str")
        log("msg.what============>${msg.what}")
        when (msg.what) {
            Config.MESSAGE_LIST_CODE -> {
                // The dialog is closed before the view check, so it is dismissed even if the page
                // is gone.
                loadingDialog!!.dismiss()
                // The user left the page before the reply, so its view is gone; it asks again when
                // it is shown.
                if (view == null) return
                // An empty reply is treated as a failed request: the refresh is marked failed and
                // the no-internet panel, which retries on tap, replaces the list.
                if(str == ""){
                    refreshLayout.finishRefresh(false)
                    recycler_message.visibility = View.GONE
                    linear_no_internet.visibility = View.VISIBLE
                }else{
                    val obj = JSONObject(str)
                    val code: Int = obj.optInt("code")
                    refreshLayout.visibility = View.VISIBLE
                    linear_no_internet.visibility = View.GONE
                    // On code 200 the data field is parsed as a JSON array. The TypeToken keeps
                    // the element type ContentInfo for Gson.
                    if (code == 200) {
                        val data = obj.optString("data")
                        val list: ArrayList<ContentInfo> = gson!!.fromJson(data, object : TypeToken<ArrayList<ContentInfo>>() {}.type)
                        if(refreshLayout!=null){
                            adapter!!.updateDataClear(list)
                        }
                        refreshLayout.finishRefresh()
                        //进行无数据处理
                        if(list.size == 0){
                            linear_no_data.visibility = View.VISIBLE
                            recycler_message.visibility = View.GONE
                        }else{
                            linear_no_data.visibility = View.GONE
                            recycler_message.visibility = View.VISIBLE
                        }
                    }else{
                        // Any code other than 200 fails the refresh, shows the no-data panel and
                        // toasts the server's msg text.
                        if(refreshLayout!=null){
                            refreshLayout.finishRefresh(false)
                        }
                        //进行无数据处理
                        linear_no_data.visibility = View.VISIBLE
                        recycler_message.visibility = View.GONE
                        var msg = obj.optString("msg")
                        showToastShort(activity!!,msg)
                    }
                }
            }
        }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_message,container,false)
        // isPrepared marks that the view exists, and loadData waits until this and visibility both
        // hold before requesting.
        isPrepared = true
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initAdapter()
        // Load more is stopped right away with no more data.
        refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener{
            override fun onLoadMore(it: RefreshLayout) {
                refreshLayout.finishLoadMoreWithNoMoreData()
            }
        })
        // Pull-to-refresh and tapping the no-internet panel both send the same request again.
        refreshLayout.setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(it: RefreshLayout) {
                getMessageList()
            }
        })
        linear_no_internet.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                getMessageList()
            }
        })
    }


    private val listener = View.OnClickListener {
            when(it.id){
            }
    }

    private fun initAdapter() {
        // The synthetic view lookup gives null when the layout is not present, so nothing is built
        // then. Each call makes a new adapter on the cleared list, which leaves the rows empty
        // until the reply arrives.
        if(recycler_message!=null){
            collectList.clear()
            recycler_message.layoutManager = LinearLayoutManager(activity!!)
            adapter = MessageAdapter(activity!!,collectList,listener)
            recycler_message.adapter = adapter
            adapter!!.getListener(object : ItemClickListener {
                override fun onItemClick(position: Int) {
                }

                override fun onLongClick(position: Int) {
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()
        // The list is fetched again every time the fragment resumes.
        loadData()
    }

    override fun loadData() {
        if(isPrepared && isVisable){
            initAdapter()
            getMessageList()
        }
    }

    /**
     * Requests the message list; its reply comes back through handler as MESSAGE_LIST_CODE.
     */
    private fun getMessageList() {
        var json = JSONObject()
        // The request body is a JSON object holding only the saved token.
        json.put("token", Share.getToken(activity!!))
        HttpUtil.getInstance().postJson(Config.MESSAGE_LIST_URL, json.toString(), Config.MESSAGE_LIST_CODE, "", handler)
        // The dialog is shown after the post is queued, and handler dismisses it when the reply
        // arrives.
        loadingDialog!!.show()
    }


}
