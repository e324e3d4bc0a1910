/*
 * Shows a course's catalog and study progress in a paged, pull-to-refresh list. Every request goes
 * through getOrder, which posts the page number, the course id of the hosting CourseDetailActivity
 * and, past page one, the last child of the last loaded item as prev_last. The reply comes back to
 * handler as a Message tagged Config.COURSE_DETAIL_CODE. Pull-down refresh resets page to 1,
 * pull-up load more increments it, and onResume requests the current page again through loadData.
 * The flag page1 records which of these started the request, so handler knows whether to append,
 * clear or replace the tail of the list.
 */
package com.valtavia.wxl.musicapp.ui.main.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evsaria.forum.ui.listener.ItemClickListener
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Config
import com.valtavia.wxl.musicapp.base.ProV4Fragment
import com.valtavia.wxl.musicapp.base.Share
import com.valtavia.wxl.musicapp.info.CourseDetailInfo
import com.valtavia.wxl.musicapp.ui.main.activity.CheckpointActivity
import com.valtavia.wxl.musicapp.ui.main.activity.CourseDetailActivity
import com.valtavia.wxl.musicapp.ui.main.adapter.CourseAdapter
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import com.wt.weiutils.utils.HttpUtil
import org.json.JSONObject

class CourseFragment : ProV4Fragment() {
  var adapter: CourseAdapter? = null
  /**
   * Set from each successful reply and passed to CheckpointActivity when text_course_jie is
   * tapped; it stays 0 until the first reply arrives.
   */
  var course_id = 0
  /**
   * Items currently loaded, handed to CourseAdapter when it is created; load more reads its last
   * item to build prev_last, and a reload on resume trims its tail.
   */
  var collectList: ArrayList<CourseDetailInfo.CatalogBean.ListBean> =
    ArrayList()
  /**
   * 1-based page of the latest request; getOrder sends prev_last only when this is not 1.
   */
  var page = 1

  override fun handler(msg: Message) {
    // An empty reply body is treated as a failed request.
    val data_str = msg.obj as String
    when (msg.what) {
      Config.COURSE_DETAIL_CODE -> {
        loadingDialog!!.dismiss()
        // Network failure: show the no-internet panel, which retries on tap, and end both refresh
        // and load more as failed so the indicators stop.
        if (data_str == "") {
          requireView().findViewById<LinearLayout>(R.id.linear_no_internet).visibility = View.VISIBLE
          requireView().findViewById<RecyclerView>(R.id.recycler_course).visibility = View.GONE
          requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh(false)
          requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore(false)
        } else {
          requireView().findViewById<LinearLayout>(R.id.linear_no_internet).visibility = View.GONE
          requireView().findViewById<RecyclerView>(R.id.recycler_course).visibility = View.VISIBLE

          val jsonObject = JSONObject(data_str)
          if (jsonObject.optInt("code") == 200) {
            val jsonArray = jsonObject.optString("data")
            val info = gson!!.fromJson(jsonArray, CourseDetailInfo::class.java)
            course_id = info.id
            val study_schedule = info.study_schedule
            // study_schedule is read as "done,total" and needs at least one comma, e.g. "3,10"
            // shows 3 and "/10".
            val ss = study_schedule.split(",").toTypedArray()
            val study_schedule_f = ss[0]
            val study_schedule_all = ss[1]
            if (requireView().findViewById<TextView>(R.id.study_schedule) != null) {
              requireView().findViewById<TextView>(R.id.study_schedule).text = study_schedule_f //学习进度
            }
            if (requireView().findViewById<TextView>(R.id.text_jindu_all) != null) {
              requireView().findViewById<TextView>(R.id.text_jindu_all).text =
                "/$study_schedule_all"
            }
            if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout) != null) {
              // page1 of 0 means the user pulled to refresh or to load more: page 1 clears and
              // replaces the list, and later pages are appended.
              if (page1 == 0) {
                if (page != 1) {
                  adapter!!.updateData(info.catalog.list)
                  requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                } else {
                  adapter!!.updateDataClear(info.catalog.list)
                  requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                    .finishRefresh()
                  if (info.catalog.list.size == 0) {
                    requireView().findViewById<LinearLayout>(R.id.linear_no_data).visibility =
                      View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.recycler_course).visibility =
                      View.GONE
                  } else {
                    requireView().findViewById<LinearLayout>(R.id.linear_no_data).visibility =
                      View.GONE
                    requireView().findViewById<RecyclerView>(R.id.recycler_course).visibility =
                      View.VISIBLE
                  }
                }
              } else {
                // page1 of 1 means loadData asked for the current page again; on page 1 the list
                // is replaced, and on later pages the trailing items are swapped for the fresh
                // ones.
                if (page != 1) {
                  //加载更多：先移除末尾与新数据等量的条目，再追加新数据
                  for (j in info.catalog.list.indices) {
                    collectList!!.removeAt(collectList!!.size - 1)
                    adapter!!.notifyItemRemoved(collectList!!.size - 1)
                    adapter!!.notifyItemRangeChanged(
                      collectList!!.size - 1,
                      collectList!!.size
                    )
                    log("collectList-------<" + collectList!!.size)
                  }
                  adapter!!.updateData(info.catalog.list)
                } else {
                  //刷新界面：清空原有数据，重新覆盖
                  adapter!!.updateDataClear(info.catalog.list)
                  if (info.catalog.list.size == 0) {
                    requireView().findViewById<LinearLayout>(R.id.linear_no_data).visibility =
                      View.VISIBLE
                    requireView().findViewById<RecyclerView>(R.id.recycler_course).visibility =
                      View.GONE
                  } else {
                    requireView().findViewById<LinearLayout>(R.id.linear_no_data).visibility =
                      View.GONE
                    requireView().findViewById<RecyclerView>(R.id.recycler_course).visibility =
                      View.VISIBLE
                  }
                }
              }
            }
          } else {
            // Non-200 reply: past page one it is taken as the end of the data, and on page one as
            // an empty list.
            if (requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout) != null) {
              if (page != 1) {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                  .finishLoadMoreWithNoMoreData()
              } else {
                requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
                  .finishRefresh(false)
                requireView().findViewById<LinearLayout>(R.id.linear_no_data).visibility =
                  View.VISIBLE
                requireView().findViewById<RecyclerView>(R.id.recycler_course).visibility =
                  View.GONE
              }
            }
            // The server's msg is shown for any non-200 code.
            showToastShort(
              activity!!,
              jsonObject.optString("msg")
            )
          }
        }
      }
    }
  }

  /**
   * 0 for requests started by refresh or load more, 1 for those from loadData; handler reads it to
   * choose how the list is updated.
   */
  var page1 = 0

  override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    val view = inflater.inflate(
      R.layout.fragment_course,
      container, false
    )
    // loadData checks this flag, so a request is sent only once the view exists.
    isPrepared = true
    return view
  }

  override fun onActivityCreated(savedInstanceState: Bundle?) {
    super.onActivityCreated(savedInstanceState)
    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
      .setOnLoadMoreListener(OnLoadMoreListener { //上拉加载
        // Because page is now above 1, the request will carry prev_last, built below from the last
        // child of the last loaded item. If the list is empty, the previous prev_last is kept.
        page++
        page1 = 0
        if (collectList.size > 0) {
          prev_last = JSONObject()
          positionss = collectList.size - 1
          val lastss = collectList[positionss]._child.size - 1
          log("collectList[positionss]._child=================>" + gson!!.toJson(collectList[positionss]._child))
          prev_last = JSONObject(gson!!.toJson(collectList[positionss]._child[lastss]))
        }
        getOrder()
      })
    requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
      .setOnRefreshListener(OnRefreshListener { //下拉刷新
        // Refresh restarts from page 1, so getOrder sends no prev_last.
        page = 1
        page1 = 0
        getOrder()
      })
    requireView().findViewById<TextView>(R.id.text_course_jie)
      .setOnClickListener {
        val intent = Intent(
          activity,
          CheckpointActivity::class.java
        )
        intent.putExtra("course_id", course_id)
        startActivity(intent)
      }
    // Tapping the no-internet panel retries with the current page and page1 unchanged.
    requireView().findViewById<LinearLayout>(R.id.linear_no_internet)
      .setOnClickListener { getOrder() }
    initAdapter()
    page = 1
  }

  //adpter定义
  private fun initAdapter() {
    if (requireView().findViewById<RecyclerView>(R.id.recycler_course) != null) {
      requireView().findViewById<RecyclerView>(R.id.recycler_course).layoutManager =
        LinearLayoutManager(activity!!)
      adapter = CourseAdapter(activity!!, collectList)
      requireView().findViewById<RecyclerView>(R.id.recycler_course).adapter = adapter
      adapter!!.getListener(object : ItemClickListener {
        override fun onItemClick(position: Int) {
        }

        override fun onLongClick(position: Int) {}
      })
    }
  }

  /**
   * Serialized last child of the last loaded item, sent for pages after the first and rebuilt on
   * each load more.
   */
  var prev_last = JSONObject()
  var positionss = 0
  var status = 0
  override fun onResume() {
    super.onResume()
    loadData()
  }

  override fun loadData() {
    // Fetches only after createView has run and while isVisable, inherited from ProV4Fragment, is
    // true.
    if (isPrepared && isVisable) {
      page1 = 1
      getOrder()
    }

  }

  private val listener = View.OnClickListener { v ->
    when (v.id) {
    }
  }

  /**
   * 网络请求加载课程详情数据
   */
  private fun getOrder() {
    val jsonObject = JSONObject()
    jsonObject.put("page", page)
    if (page != 1) {
      jsonObject.put("prev_last", prev_last)
    }
    // The host activity must be a CourseDetailActivity, or this cast fails.
    jsonObject.put("course_id", (activity as CourseDetailActivity?)!!.getCourseId().toString())
    jsonObject.put("type", 2)
    jsonObject.put("version", 2)
    jsonObject.put("token", Share.getToken(activity!!))
    HttpUtil.getInstance()
      .postJson(
        Config.COURSE_DETAIL_URL,
        jsonObject.toString(),
        Config.COURSE_DETAIL_CODE,
        "",
        handler
      )
    // handler dismisses this dialog whenever a COURSE_DETAIL_CODE reply arrives, empty or not.
    loadingDialog!!.show()
  }
}
