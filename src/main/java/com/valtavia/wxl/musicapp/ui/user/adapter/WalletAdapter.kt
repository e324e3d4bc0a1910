/*
 * Shows WalletInf.DataBean records as item_wallet1 rows, with context, list and inflater kept by
 * ProBaseAdapter. onCreateView inflates a row into VH, and onBindViewHolder writes the record's
 * message, time and signed amount. Rows get no click handling from this adapter.
 */
package com.valtavia.wxl.musicapp.ui.user.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.ProBaseAdapter
import com.valtavia.wxl.musicapp.info.WalletInf

class WalletAdapter: ProBaseAdapter<WalletInf.DataBean> {

    /**
     * Unlike OrderAdapter, the constructor takes no click listener.
     */
    constructor(context: Context, list: ArrayList<WalletInf.DataBean>) : super(context, list)

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        //钱数
        val text_wallet_price = view.findViewById<TextView>(R.id.text_wallet_price)
        //内容
        val text_title = view.findViewById<TextView>(R.id.text_title)
        //时间
        val text_wallet_time = view.findViewById<TextView>(R.id.text_wallet_time)
    }

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.item_wallet1, parent, false)
        return VH(view)
    }
    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val bean = list[position]
        vh.text_title.text = bean.message
        vh.text_wallet_time.text = bean.create_time
        // Type 2 puts a minus before the amount, e.g. money 30 shows "-30". Any other type,
        // including unknown ones, shows "+30".
        if(bean.type == 2){
            vh.text_wallet_price.text = "-"+bean.money
        }else{
            vh.text_wallet_price.text = "+"+bean.money
        }
    }

}
