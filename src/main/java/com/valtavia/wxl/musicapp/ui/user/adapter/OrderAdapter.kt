/*
 * Shows a list of OrderInfo items as item_order rows in a RecyclerView, with context, list,
 * inflater and click listener kept by BaseAdapter. onCreateView inflates a row and wraps it in VH,
 * and onBindViewHolder fills the texts and icon from the item at that position. The pay and cancel
 * buttons of every row share the one listener given to the constructor, and each button is tagged
 * with its row position. onUpdateHolder is empty, so payload updates change nothing.
 */
package com.valtavia.wxl.musicapp.ui.user.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.BaseAdapter
import com.valtavia.wxl.musicapp.info.OrderInfo
import com.wt.weiutils.utils.ImageUtil

class OrderAdapter: BaseAdapter<OrderInfo> {

    /**
     * The click listener goes to the base class and is attached to the pay and cancel buttons of
     * every row.
     */
    constructor(context: Context, list: ArrayList<OrderInfo>,click: View.OnClickListener) : super(context, list,click)

    /**
     * VH looks up each child view once when the row is inflated, so binding reuses these fields
     * instead of searching again.
     */
    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val text_order_pay = view.findViewById<TextView>(R.id.text_order_pay)
        val text_order_cancel = view.findViewById<TextView>(R.id.text_order_cancel)
        val text_order_price = view.findViewById<TextView>(R.id.text_order_price)
        val text_order_num = view.findViewById<TextView>(R.id.text_order_num)
        //创建时间
        val text_order_time = view.findViewById<TextView>(R.id.text_order_time)
        val text_order_content = view.findViewById<TextView>(R.id.text_order_content)
        //商品名称
        val text_order_title = view.findViewById<TextView>(R.id.text_order_title)
        //图标
        val image_order_icon = view.findViewById<ImageView>(R.id.image_order_icon)
        val linear_all = view.findViewById<LinearLayout>(R.id.linear_all)
    }

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_order, parent, false)
        return VH(view)
    }
    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val info: OrderInfo = list.get(position)
        // The price is shown after a yuan sign and a space, e.g. price 12.5 shows "¥ 12.5".
        vh.text_order_price.text = "¥ ${info.price}"
        vh.text_order_content.text = info.brief
        vh.text_order_time.text = info.create_time
        vh.text_order_title.text = info.title
        // Only pay_status 1 hides linear_all, and every other value shows it. Both branches are
        // needed because holders are recycled, and a reused row would otherwise keep the last
        // row's visibility.
        if(info.pay_status == 1){
            vh.linear_all.visibility = View.GONE
        }else{
            vh.linear_all.visibility = View.VISIBLE

        }
        // The tag is reset on every bind so the shared listener gets this row's position even when
        // the view was recycled from another row.
        vh.text_order_pay.tag = position
        vh.text_order_pay.setOnClickListener(click)
        vh.text_order_cancel.tag = position
        vh.text_order_cancel.setOnClickListener(click)
        ImageUtil.getInstance().loadRoundCircleImage(context,vh.image_order_icon,info.icon_path,0,1)

    }

}
