/*
 * Shows the user's orders for one order-status filter as a paged list with pull-to-refresh,
 * load-more, deletion after a confirm dialog, and a jump to payment. Each request is posted
 * through HttpUtil with a request code and this fragment's handler, and handler switches on that
 * code to fill the list or drop a row. The fields page, collectList, position and order_number
 * carry state from the click listener and refresh callbacks to the reply handling. Arguments from
 * newInstance are read in onActivityCreated, and every resume while prepared and visible rebuilds
 * the adapter and reloads page 1.
 */
package com.valtavia.wxl.musicapp.ui.user.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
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
import com.valtavia.wxl.musicapp.info.OrderInfo
import com.valtavia.wxl.musicapp.ui.main.activity.BuyActivity
import com.valtavia.wxl.musicapp.ui.user.adapter.OrderAdapter
import com.wt.weiutils.utils.HttpUtil

import kotlinx.android.synthetic.main.dialog_content.*
import kotlinx.android.synthetic.main.fragment_message.*

import org.json.JSONObject

class OrderFragment : ProV4Fragment() {

    var type = ""

    var status = 0

    var collectList: ArrayList<OrderInfo> = arrayListOf()
    var adapter: OrderAdapter? = null

    var page = 1

    var position = 0

    private var dialog_tips: Dialog? = null

    /**
     * Builds a new fragment rather than configuring this one; the arguments are read back in
     * onActivityCreated, where type becomes the order_status sent to the server.
     */
    fun newInstance(types: String, status: Int): OrderFragment {
        val args = Bundle()
        args.putString("type", types)
        args.putInt("status", status)
        var fragment = OrderFragment()
        fragment.arguments = args
        return fragment
    }

    override fun handler(msg: Message) {
        var result = msg.obj as String
        when (msg.what) {
            Config.GOODS_ORDER_LIST_CODE -> {
                // The loading dialog is shown by getOrder, so it is dismissed here before any
                // early return.
                getLoadingDialog()!!.dismiss()
                // The user left the page before the reply, so its view is gone; it asks again when
                // it is shown.
                if (view == null) return
                if (result == "") {// 请求失败
                    // The current page tells which gesture is waiting: page 3 after two load-mores
                    // ends the load-more, and page 1 ends the refresh.
                    if (page != 1) refreshLayout.finishLoadMore(false) else refreshLayout.finishRefresh(false)
                    recycler_message.visibility = View.GONE
                    linear_no_internet.visibility = View.VISIBLE
                } else {// 请求成功
                    var json = JSONObject(result)
                    var code = json.optInt("code")
                    recycler_message.visibility = View.VISIBLE
                    linear_no_internet.visibility = View.GONE
                    if (code == 200) {
                        var data = json.optString("data")
                        // The TypeToken keeps the element type OrderInfo, which a plain ArrayList
                        // class would lose to generic erasure.
                        var orders: ArrayList<OrderInfo> =
                            getGson()!!.fromJson(data, object : TypeToken<ArrayList<OrderInfo>>() {}.type)

                        if (refreshLayout != null) {
                            if (page != 1) {
                                // Later pages go to updateData and page 1 goes to updateDataClear;
                                // only page 1 decides whether the empty state is shown.
                                adapter!!.updateData(orders)
                                refreshLayout.finishLoadMore()
                            } else {
                                adapter!!.updateDataClear(orders)
                                refreshLayout.finishRefresh()
                                if (orders.size == 0) {
                                    linear_no_data.visibility = View.VISIBLE
                                    recycler_message.visibility = View.GONE
                                } else {
                                    linear_no_data.visibility = View.GONE
                                    recycler_message.visibility = View.VISIBLE
                                }
                            }
                        }
                    } else {// 无数据时显示无数据
                        // A non-200 code on a later page is taken as the end of the list, and on
                        // page 1 as no data; the server's msg is toasted either way.
                        if (refreshLayout != null) {
                            if (page != 1) {
                                refreshLayout.finishLoadMoreWithNoMoreData()// 是否没有更多数据
                            } else {
                                refreshLayout.finishRefresh(false)
                                linear_no_data.visibility = View.VISIBLE
                                recycler_message.visibility = View.GONE// 列表布局隐藏
                            }
                        }
                        showToastShort(
                            activity_!!,
                            json.optString("msg")
                        )
                    }
                }
            }
            // 取消订单
            Config.CANCEL_ORDER_CODE -> {
                if (result != "") {// 请求成功
                    var json = JSONObject(result)
                    var code = json.optInt("code")
                    if (code == 200) {// 更新列表
                        // position is the row index saved when that row's cancel button was
                        // tapped, so it must still match the list when the reply arrives.
                        collectList.removeAt(position)
                        adapter!!.notifyItemRemoved(position)
                        // Rows after the removed one are re-bound, because their indexes shift
                        // down by one and the buttons carry their index in the view tag.
                        adapter!!.notifyItemRangeChanged(position, collectList.size)
                    }
                    showToastShort(activity_!!, json.optString("msg"))
                }
            }
        }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        var view = inflater.inflate(R.layout.fragment_message, container, false)
        // Marks the view as ready so loadData may run; loadData does nothing until this is set.
        setPrepared(true)
        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (arguments != null) {
            // If no type was passed, getString gives null and toString turns it into the text
            // "null".
            type = arguments!!.getString("type").toString()
            status = arguments!!.getInt("status")
        }
        initAdapter()
        refreshLayout.setOnLoadMoreListener {
            // page is raised before the request, so the reply is handled as a later page.
            page++
            getOrder()
        }
        refreshLayout.setOnRefreshListener {
            page = 1
            getOrder()
        }
        // Retrying from the no-network view sends the current page number again.
        linear_no_internet.setOnClickListener {// 无网络时显示
            getOrder()
        }
    }

    /**
     * Clears collectList and makes a new adapter each time; loadData calls it before reloading, so
     * each reload starts from an empty list.
     */
    private fun initAdapter() {
        if (recycler_message != null) {
            collectList.clear()
            recycler_message.layoutManager = LinearLayoutManager(activity_!!)
            adapter = OrderAdapter(
                activity_!!,
                collectList,
                listener
            )
            recycler_message.adapter = adapter

            adapter!!.getListener(object : ItemClickListener {
                override fun onLongClick(position: Int) {
                }

                override fun onItemClick(position: Int) {
                }

            })
        }
    }

    override fun onResume() {
        super.onResume()
        loadData()
    }

    override fun loadData() {
        // Runs only when the view is prepared and the fragment is visible; onResume calls it, so
        // coming back to the page reloads from page 1.
        if (isPrepared && isVisable) {
            page = 1
            initAdapter()
            getOrder()
        }
    }

    // 获取订单列表
    private fun getOrder() {
        var json = JSONObject()
        json.put("page", page)
        json.put("order_status", type)
        // Page size is 15, sent as a string.
        json.put("num", "15")
        json.put("token", Share.getToken(activity_!!))
        HttpUtil.getInstance().postJson(
            Config.GOODS_ORDER_LIST_URL,
            json.toString(),
            Config.GOODS_ORDER_LIST_CODE,
            "",
            getHandler()
        )
        getLoadingDialog()!!.show()
    }

    /**
     * Handed to the adapter; each button's tag is read as its row index in collectList.
     */
    private val listener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            when (v!!.id) {
                R.id.text_order_cancel -> {//删除
                    position = v.tag as Int
                    // The row's order_id is stored in order_number, which postCancle sends under
                    // the key order_id.
                    order_number = collectList.get(position).order_id.toString()
                    dialogTips(1)
                }
               // 去支付
                R.id.text_order_pay -> {
                    position = v.tag as Int
                    var intent = Intent(activity_, BuyActivity::class.java)
                    // The course id, order number, order id and status "2" go to BuyActivity as
                    // extras.
                    intent.putExtra("course_id", collectList[position].course_id)
                    intent.putExtra("status", "2")
                    intent.putExtra("order_number", collectList[position].order_number)
                    intent.putExtra("order_id", collectList[position].order_id.toString())
                    startActivity(intent)
                }
            }
        }
    }

    var order_id = 0

    var order_number = ""

    //删除订单时弹出确认对话框
    private fun dialogTips(status: Int) {

        var view: View?

        view = layoutInflater.inflate(R.layout.dialog_content, null)

        dialog_tips = AlertDialog.Builder(activity_).create()

        // A transparent window background lets the inflated layout draw its own background.
        dialog_tips!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        // The custom layout is set after show(), since AlertDialog fills in its own content when
        // first shown and would replace a view set earlier.
        dialog_tips!!.show()

        dialog_tips!!.setContentView(view)

        dialog_tips!!.setCanceledOnTouchOutside(true)

        // The synthetic lookups search the dialog's content, so they work only after
        // setContentView.
        dialog_tips!!.text_dialog_sure.text = "确定"

        //删除订单

        dialog_tips!!.text_content_title.text = "提示"

        dialog_tips!!.text_content_content.text = "是否确定删除订单？"

        dialog_tips!!.text_dialog_cancel.setOnClickListener {//取消
            dialog_tips!!.dismiss()
        }
        dialog_tips!!.text_dialog_sure.setOnClickListener {//确定
            // The result comes back through handler's CANCEL_ORDER_CODE branch, which removes the
            // row on code 200.
            postCancle()
            dialog_tips!!.dismiss()
        }
    }

    /**
     * 删除订单
     */
    private fun postCancle() {
        // No loading dialog is shown for this request, and an empty reply is passed over without a
        // message.
        var json = JSONObject()
        json.put("order_id", order_number)
        json.put("uid", Share.getUid(activity_!!))
        json.put("token", Share.getToken(activity_!!))
        HttpUtil.getInstance()
            .postJson(Config.CANCEL_ORDER_URL, json.toString(), Config.CANCEL_ORDER_CODE, "", getHandler())
    }

    /**
     * 退款
     */
    private fun postRefund() {
        // Sends the same body as postCancle, but to the refund URL with REFUND_CODE.
        var json = JSONObject()
        json.put("order_id", order_number)
        json.put("uid", Share.getUid(activity_!!))
        json.put("token", Share.getToken(activity_!!))
        HttpUtil.getInstance()
            .postJson(Config.REFUND_URL, json.toString(), Config.REFUND_CODE, "", getHandler())
    }

}
