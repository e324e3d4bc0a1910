/*
 * Binds course catalog entries to item_catalog rows in a RecyclerView. onCreateView inflates a row
 * and wraps it in VH, which looks up its child views once. onBindViewHolder then reads the bean at
 * that position and sets the lock or rating state, title, time, study count and video icon.
 * onUpdateHolder is empty, so payload-based partial updates change nothing on screen.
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
import com.valtavia.wxl.musicapp.info.CatalogInfo
import com.valtavia.wxl.musicapp.weight.RatingBar
import com.wt.weiutils.utils.TimeUtils

/**
 * 课程目录
 */
class CatalogAdapter(context: Context, list: ArrayList<CatalogInfo.ListBean>) :
    ProBaseAdapter<CatalogInfo.ListBean>(context, list) {
    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(inflater.inflate(R.layout.item_catalog, parent, false))
    }

    override fun onUpdateHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as VH
        val bean = list[position]
        // lock_status 1 shows the lock and hides the rating, and any other value does the reverse.
        // text_catalog_study is hidden in both branches.
        if (bean.lock_status==1) {
            h.image_catalog_suo.visibility=View.VISIBLE
            h.text_catalog_study.visibility=View.GONE
            h.rb.visibility=View.GONE
        }else{
            h.image_catalog_suo.visibility=View.GONE
            h.text_catalog_study.visibility=View.GONE
            h.rb.visibility=View.VISIBLE
        }
        // The star count is set even while the rating is hidden, so a recycled row that later
        // shows the rating never carries a stale value.
        h.rb.setSelectedNumber(bean.star)
        h.text_catalog_num.text = bean.title
        // The pattern holds only hours and minutes, so the date part of create_time is not
        // displayed.
        h.text_catalog_time.text=TimeUtils.longTimeToString(bean.create_time,"HH:mm")
        // For example, study_number 12 gives "12人学过". The line below hides this view anyway.
        h.text_catalog_studynum.text=bean.study_number.toString()+"人学过"
        // Only 0 hides the video icon; any other value, including a negative one, shows it.
        if (bean.sing_topic_num==0){
            h.image_video.visibility=View.GONE
        }else{
            h.image_video.visibility=View.VISIBLE
        }
        // This runs last, so the study count is hidden on every row whatever was set above.
        h.text_catalog_studynum.visibility=View.GONE
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val text_catalog_study: TextView = view.findViewById(R.id.text_catalog_study)
        val rb: RatingBar = view.findViewById(R.id.rb)
        val image_catalog_suo: ImageView = view.findViewById(R.id.image_catalog_suo)
        val text_catalog_num: TextView = view.findViewById(R.id.text_catalog_num)
        val text_catalog_time: TextView = view.findViewById(R.id.text_catalog_time)
        val text_catalog_studynum: TextView = view.findViewById(R.id.text_catalog_studynum)
        val image_video:ImageView=view.findViewById(R.id.image_video)

    }
}
