/*
 * Fills item_main rows from MainInfo list entries with a title, label, brief, score line, icon and
 * star bar. It extends ProBaseAdapter and takes no click listener. onCreateView inflates the row,
 * VH caches its views, and onBindViewHolder writes each field from the inherited list at the given
 * position.
 */
package com.valtavia.wxl.musicapp.ui.main.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.ProBaseAdapter
import com.valtavia.wxl.musicapp.info.MainInfo
import com.valtavia.wxl.musicapp.weight.RatingBar
import com.wt.weiutils.utils.ImageUtil

class MainAdapter(context: Context, list: ArrayList<MainInfo.ListBean>) : ProBaseAdapter<MainInfo.ListBean>(context, list) {
    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {

    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as VH
        val info = list[position]
        h.text_main_title.text = info.title
        h.text_main_class.text = info.label_title
        h.text_main_content.text = info.brief
        // star is a String here. It is shown with the suffix appended, and it is parsed again
        // below for the bar.
        h.text_main_score.text = info.star+"分"
        // Cleared on every bind so a recycled row shows nothing in this label.
        h.text_main_study.text = ""
        ImageUtil.getInstance().loadCustRoundCircleImage(context, h.image_goods_icon, info.icon_path, 0)
        // Parsing through Double and then truncating turns "4.5" into 4 and "3" into 3. A star
        // value that is not numeric throws NumberFormatException.
        h.rb.selectedNumber = info.star.toDouble().toInt()
    }

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(inflater.inflate(R.layout.item_main, parent, false))
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val image_goods_icon: ImageView = view.findViewById(R.id.image_goods_icon)
        val text_main_title: TextView = view.findViewById(R.id.text_main_title)
        val text_main_content: TextView = view.findViewById(R.id.text_main_content)
        val rb: RatingBar = view.findViewById(R.id.rb)
        val text_main_score: TextView = view.findViewById(R.id.text_main_score)
        val text_main_class: TextView = view.findViewById(R.id.text_main_class)
        val text_main_study: TextView = view.findViewById(R.id.text_main_study)
    }
}
