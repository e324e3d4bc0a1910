/*
 * Renders CouponInfo entries as coupon rows from item_coupon showing date and price, with a status
 * label and background chosen from is_use. A value of 0 gives a red coupon labelled for immediate
 * use at two ems wide. A value of 2 gives a grey expired coupon and 1 a grey used coupon, both one
 * em wide.
 */
package com.valtavia.wxl.musicapp.ui.user.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.ProBaseAdapter
import com.valtavia.wxl.musicapp.info.CouponInfo

class CouponAdapter(context: Context, list: ArrayList<CouponInfo>) :
        ProBaseAdapter<CouponInfo>(context, list) {
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_coupon, parent, false)
        return VH(view)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val info = list[position]
        vh.text_coupon_time.text = info.get_date
        vh.text_coupon_price.text = info.coupon_price
        // The use-now label and two-em width are set first as defaults. An is_use value other than
        // 0, 1 or 2 still replaces text left over from a recycled row, though its background keeps
        // whatever the earlier binding set.
        vh.text_coupon_type.text = "立即使用"
        vh.text_coupon_type.setEms(2)
        // The position is stored as the container's tag, so code reading that tag can map the view
        // back to its list entry.
        vh.linear_all.tag = position
        if (info.is_use == 0) {
            vh.text_coupon_type.text = "立即使用"
            vh.text_coupon_type.setEms(2)
            vh.linear_all.setBackgroundResource(R.drawable.coupon_red)
        } else if (info.is_use == 2) {
            vh.text_coupon_type.text = "已过期"
            vh.text_coupon_type.setEms(1)
            vh.linear_all.setBackgroundResource(R.drawable.coupon_grey)
        } else if (info.is_use == 1) {
            vh.text_coupon_type.text = "已使用"
            vh.text_coupon_type.setEms(1)
            vh.linear_all.setBackgroundResource(R.drawable.coupon_grey)
        }
    }

    override fun onUpdateHolder(
            holder: RecyclerView.ViewHolder,
            position: Int,
            payloads: List<Any>
    ) {
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val text_coupon_type = view.findViewById<TextView>(R.id.text_coupon_type)
        val linear_all = view.findViewById<LinearLayout>(R.id.linear_all)
        val text_coupon_price = view.findViewById<TextView>(R.id.text_coupon_price)
        val text_coupon_time = view.findViewById<TextView>(R.id.text_coupon_time)
    }
}
