/*
 * Shows a paged list of home-screen entries fetched from the server and lets the user pull down to
 * refresh, pull up to load more, or tap an entry to open its course detail. loadData resets paging
 * and builds the adapter, then getInfo posts the token and current page. The response comes back
 * through handler under Config.MAIN_INDEX_CODE. handler either fills the adapter or switches
 * between the list, the no-data panel and the no-internet panel. The shared page counter decides
 * whether a result replaces the list (page 1) or is appended to it.
 */
package com.valtavia.wxl.musicapp.ui.main.fragment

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
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Config
import com.valtavia.wxl.musicapp.base.ProV4Fragment
import com.valtavia.wxl.musicapp.base.Share
import com.valtavia.wxl.musicapp.info.MainInfo
import com.valtavia.wxl.musicapp.ui.login.CodeActivity
import com.valtavia.wxl.musicapp.ui.main.activity.CourseDetailActivity
import com.valtavia.wxl.musicapp.ui.main.adapter.MainAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wt.weiutils.utils.AppManager
import com.wt.weiutils.utils.HttpUtil
import org.json.JSONObject

class MainFragment : ProV4Fragment(){
    var adapter: MainAdapter ?=null
    /**
     * Backing list handed to MainAdapter; the item click listener reads the course id from this
     * list by position.
     */
    var collectList:ArrayList<MainInfo.ListBean> = ArrayList()
    var rootView: View? = null
    /**
     * One-based page number sent with each request; refresh resets it to 1 and load-more
     * increments it before fetching.
     */
    var page:Int =1

    override fun handler(msg: Message) {
        // Assumes every message delivered here carries a String in obj.
        val json = msg.obj as String
        when(msg.what){
            Config.MAIN_INDEX_CODE ->{
                loadingDialog!!.dismiss()
                // An empty response string is handled as a network failure and falls through to
                // the no-internet branch at the end.
                if (json != ""){

                    val noInternetView: LinearLayout = view!!.findViewById(R.id.linear_no_internet) as LinearLayout
                    noInternetView.visibility = View.GONE
                    val mRecyclerView: RecyclerView = view!!.findViewById(R.id.recycler_message) as RecyclerView
                    mRecyclerView.visibility=View.VISIBLE
                    val jsonObject = JSONObject(json)
                    if (jsonObject.optInt("code") == 200) {
                        var data = jsonObject.optString("data")
                        var bean: MainInfo = gson!!.fromJson(data,MainInfo::class.java)
                        if (view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!= null){
                            // Any page after the first is appended and ends the load-more
                            // animation; page 1 replaces the whole list and ends the refresh
                            // animation. For example, after two pull-ups page is 3, so updateData
                            // appends.
                            if (page != 1){
                                adapter!!.updateData(bean.list)
                                view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                            }
                            else{
                                adapter!!.updateDataClear(bean.list)
                                view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                                // The empty state is decided only on the first page, so an empty
                                // later page leaves the existing rows visible.
                                if (bean.list.size == 0){
                                    val noInternetView: LinearLayout = view!!.findViewById(R.id.linear_no_data) as LinearLayout
                                    noInternetView.visibility = View.VISIBLE
                                    val mRecyclerView: RecyclerView = view!!.findViewById(R.id.recycler_message) as RecyclerView
                                    mRecyclerView.visibility=View.GONE
                                }else{
                                    val noInternetView: LinearLayout = view!!.findViewById(R.id.linear_no_data) as LinearLayout
                                    noInternetView.visibility = View.GONE
                                    val mRecyclerView: RecyclerView = view!!.findViewById(R.id.recycler_message) as RecyclerView
                                    mRecyclerView.visibility=View.VISIBLE
                                }

                            }
                        }
                    }
                    else{
                        // When the server's system_msg equals this token-failure text, the saved
                        // uid/token is cleared, CodeActivity is started and every activity tracked
                        // by AppManager is finished; the toast below still shows.
                        if(jsonObject.optString("system_msg") == "token验证失败"){
                            Share.clearUidOrToken(activity!!)
                            activity!!.startActivity(Intent(activity!!, CodeActivity::class.java))
                            AppManager.getInstance().finishAllActivity()
                        }
                        showToastShort(activity!!,jsonObject.optString("msg"))
                        if (view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout)!= null){
                            // A non-200 reply on a later page is shown as the end of the data, so
                            // load-more stops offering further pages.
                            if (page != 1){
                                view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                            }
                            else{
                                // On page 1 a non-200 reply marks the refresh as failed and shows
                                // the no-data panel instead of the list.
                                view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                                val noInternetView: LinearLayout = view!!.findViewById(R.id.linear_no_data) as LinearLayout
                                noInternetView.visibility = View.VISIBLE
                                val mRecyclerView: RecyclerView = view!!.findViewById(R.id.recycler_message) as RecyclerView
                                mRecyclerView.visibility=View.GONE
                            }
                        }
                    }
                }
                else{
                    val noInternetView: LinearLayout = view!!.findViewById(R.id.linear_no_internet) as LinearLayout
                    noInternetView.visibility = View.VISIBLE
                    val mRecyclerView: RecyclerView = view!!.findViewById(R.id.recycler_message) as RecyclerView
                    mRecyclerView.visibility=View.GONE
                    // Both animations are finished with failure because this branch does not know
                    // whether the request was a refresh or a load-more.
                    view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
                    view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
                }
            }
        }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        isPrepared = true
        // The inflated view is kept across view recreation; on reuse it must be detached from its
        // previous parent, because a View can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_main, null)
        } else {
            val parent = rootView!!.parent as ViewGroup?
            parent?.removeView(rootView)
        }
        return rootView!!
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // loadData only acts once isPrepared (set in createView) and isVisable are both true.
        loadData()

        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener(object : OnLoadMoreListener{
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                page += 1
                getInfo()
            }
        })
        view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                getInfo()
            }
        })

        view!!.findViewById<LinearLayout>(R.id.linear_no_internet).setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View?) {
                // Retrying from the no-internet panel reuses the current page value rather than
                // resetting it.
                getInfo()
            }
        })

    }

    override fun onResume() {
        super.onResume()


    }
    override fun loadData() {
        // Resets to the first page and rebuilds the adapter, so data from earlier loads is
        // discarded before refetching.
        if(isPrepared && isVisable){
            page =1
            collectList.clear()
            initAdapter()
            getInfo()
        }
    }

    /**
     * 获取首页内容
     */
    private fun getInfo() {
        val jsonObject = JSONObject()
        // The request body is JSON with the stored token and the page number; HttpUtil reports
        // back through handler with Config.MAIN_INDEX_CODE.
        jsonObject.put("token", Share.getToken(activity!!))
        jsonObject.put("page", page)
        HttpUtil.getInstance().postJson(Config.MAIN_INDEX_URL, jsonObject.toString(), Config.MAIN_INDEX_CODE, "", handler)

        // The loading dialog is dismissed at the start of the MAIN_INDEX_CODE branch in handler.
        loadingDialog!!.show()
    }

    private fun initAdapter(){
        // The adapter is only set up when the RecyclerView exists in the current view.
        if (view!!.findViewById<RecyclerView>(R.id.recycler_message)!= null) {
            collectList.clear()
            val layoutManager = LinearLayoutManager(activity)
            layoutManager.orientation = LinearLayoutManager.VERTICAL;
            view!!.findViewById<RecyclerView>(R.id.recycler_message).layoutManager = layoutManager;
            adapter = MainAdapter(activity!!,collectList)
            view!!.findViewById<RecyclerView>(R.id.recycler_message).adapter = adapter
            adapter!!.getListener(object : ItemClickListener {
                override fun onItemClick(postion: Int) {
                    val intent = Intent(activity!!, CourseDetailActivity::class.java)


                    // The position from the adapter indexes collectList directly, so the adapter
                    // and this list must stay in the same order.
                    intent.putExtra("course_id",collectList.get(postion).id)
                    startActivity(intent)
                }

                override fun onLongClick(postion: Int) {
                }
            })
        }
    }

    override fun onStop() {
        super.onStop()
    }

}
