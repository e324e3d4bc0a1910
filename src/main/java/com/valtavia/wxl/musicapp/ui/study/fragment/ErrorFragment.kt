/*
 * Lists the user's wrong-answer topics, fetched with one token-authenticated request, and opens
 * ErrorActivity for a tapped row. loadData runs on each resume once the view is prepared and
 * visible. It rebuilds the adapter over an emptied collectList and calls getOrder, which posts the
 * token and shows the loading dialog. The reply arrives in handler, which fills the adapter,
 * records the topic ids in arrayList and switches between the list, the no-data view and the
 * no-internet view. Pull-to-refresh and a tap on the no-internet view both repeat getOrder.
 * Load-more ends at once because the whole list comes in one reply.
 */
package com.valtavia.wxl.musicapp.ui.study.fragment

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
import com.valtavia.wxl.musicapp.info.CollectionInfo
import com.valtavia.wxl.musicapp.ui.study.activity.ErrorActivity
import com.valtavia.wxl.musicapp.ui.study.adapter.ErrorAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wt.weiutils.utils.HttpUtil

import org.json.JSONObject

/**
 * 错题
 */
class ErrorFragment : ProV4Fragment() {
    var status=0
    var adapter : ErrorAdapter? = null
    /**
     * This is the list handed to ErrorAdapter, and row taps read the topic id from it by position.
     */
    var collectList : ArrayList<CollectionInfo> = ArrayList()
    /**
     * Holds the topic ids in reply order, rebuilt on each successful reply and sent whole to
     * ErrorActivity as JSON.
     */
    var arrayList : ArrayList<String> = ArrayList()
    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.fragment_message, container, false)
        // Marks the view as ready for loadData; until this runs, loadData returns at once.
        setPrepared(true)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(object :
            OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // There is no paging: the reply holds the full list, so load-more finishes at once
                // and shows no-more-data.
                view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
            }
        })
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object :
            OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                getOrder()
            }
        })

        view!!.findViewById<LinearLayout>(R.id.linear_no_internet).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                getOrder()
            }

        })
    }

    private fun initAdapter() {
        if (view!!.findViewById<RecyclerView>(R.id.recycler_message)!=null) {
            // The list is emptied before the new adapter is built, so it stays empty on screen
            // until handler gets the next reply.
            collectList.clear()
            view!!.findViewById<RecyclerView>(R.id.recycler_message).layoutManager = LinearLayoutManager(activity!!)
            adapter = ErrorAdapter(activity!!,collectList, listener)
            view!!.findViewById<RecyclerView>(R.id.recycler_message).adapter = adapter
            adapter!!.getListener(object :ItemClickListener{
                override fun onItemClick(position: Int) {
                    // For example, with ids 7, 9 and 12 and row 1 tapped, this sends topic_id "9",
                    // arrayList ["7","9","12"] and position 1, so ErrorActivity gets the tapped
                    // topic along with the whole set.
                    val intent = Intent(activity!!,ErrorActivity::class.java)
                    intent.putExtra("topic_id",collectList[position].topic.id.toString())
                    intent.putExtra("arrayList",gson!!.toJson(arrayList))
                    intent.putExtra("position",position)
                    startActivity(intent)
                }

                override fun onLongClick(position: Int) {

                }

            })
        }
    }

    override fun onResume() {
        super.onResume()
        // Each resume rebuilds the adapter and fetches again, so coming back from ErrorActivity
        // reloads the list.
        loadData()
    }
    override fun loadData() {
        // Both flags come from ProV4Fragment; if either is false, both the adapter setup and the
        // request are skipped.
        if (!isPrepared() || !isVisable()) {
            return
        }
        /**
         * 获取网络数据
         */
        initAdapter()
        getOrder()
    }
    private val listener = View.OnClickListener { v ->
        when (v.id) {
        }
    }

    override fun handler(msg: Message) {
        // msg.obj is cast to String before msg.what is checked, so every message that reaches this
        // handler must carry a String.
        val data=msg.obj as String
        if (msg.what== Config.WRONG_TOPIC_CODE){
            loadingDialog!!.dismiss()
            // An empty reply is treated as a network failure and shows the no-internet view; any
            // non-empty reply hides that view first.
            if (data!=""){
                view!!.findViewById<LinearLayout>(R.id.linear_no_internet).visibility=View.GONE
                view!!.findViewById<RecyclerView>(R.id.recycler_message).visibility=View.VISIBLE
                val obj=JSONObject(data)
                // Only code 200 counts as success; any other code ends the refresh as failed,
                // shows the no-data view and toasts the server's msg.
                if (obj.optInt("code")==200){
                    val list = gson!!.fromJson<ArrayList<CollectionInfo>>(obj.optString("data"),object : TypeToken<ArrayList<CollectionInfo>>(){}.type)
                    view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh();
                    adapter!!.updateDataClear(list)
                    arrayList.clear()
                    // The ids are collected in the order of the parsed list handed to the adapter
                    // above.
                    for (i in list.indices){
                        arrayList.add(list[i].topic.id.toString())
                    }
                    // A successful but empty list shows the no-data view instead of an empty
                    // recycler.
                    if (list.size == 0) {
                        view!!.findViewById<LinearLayout>(R.id.linear_no_data).visibility=View.VISIBLE
                        view!!.findViewById<RecyclerView>(R.id.recycler_message).visibility=View.GONE

                    }else{
                        view!!.findViewById<LinearLayout>(R.id.linear_no_data).visibility=View.GONE
                        view!!.findViewById<RecyclerView>(R.id.recycler_message).visibility=View.VISIBLE
                    }
                }else{
                    view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh(false);
                    view!!.findViewById<LinearLayout>(R.id.linear_no_data).visibility=View.VISIBLE
                    view!!.findViewById<RecyclerView>(R.id.recycler_message).visibility=View.GONE
                    showToastShort(activity!!,obj.optString("msg"))
                }
            }else{
                view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.finishRefresh(false);
                view!!.findViewById<LinearLayout>(R.id.linear_no_internet).visibility=View.VISIBLE
                view!!.findViewById<RecyclerView>(R.id.recycler_message).visibility=View.GONE
            }
        }
    }

    /**
     * 获取错题列表
     */
    private fun getOrder(){
        val ob=JSONObject()
        // The request body is a JSON object that holds only the token from Share.
        ob.put("token",Share.getToken(activity!!))
        // The reply comes back through handler under WRONG_TOPIC_CODE, where the loading dialog
        // shown below is dismissed on every outcome.
        HttpUtil.getInstance().postJson(Config.WRONG_TOPIC_URL,ob.toString(), Config.WRONG_TOPIC_CODE,"",handler)
        loadingDialog!!.show()
    }
}
