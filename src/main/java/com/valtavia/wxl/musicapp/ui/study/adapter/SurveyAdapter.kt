/*
 * Shows one study-progress row per item: title, label, round icon, and the progress as both text
 * and a seek bar. ratio is read as a fraction, scaled by 100 and truncated to an Int, so 0.456
 * gives 45 and the row reads 已学45%.
 */
package com.valtavia.wxl.musicapp.ui.study.adapter

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.BaseAdapter
import com.valtavia.wxl.musicapp.info.SurvryInfo
import com.wt.weiutils.utils.ImageUtil

class SurveyAdapter(context: Context, list: ArrayList<SurvryInfo.LowBean.ListBean>, click: View.OnClickListener) :BaseAdapter<SurvryInfo.LowBean.ListBean>(context,list,click){

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(inflater.inflate(R.layout.item_survey,parent,false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh:VH=holder as VH
        val bean:SurvryInfo.LowBean.ListBean = list[position] as SurvryInfo.LowBean.ListBean
        vh.text_survey_title.text = bean.title
        vh.text_survey_content.text = bean.label_title
        // This is the same truncated value as the text below, so ratio 0.999 shows 99, not 100.
        vh.sb_progress.progress = (bean.ratio.toDouble()*100).toInt()
        ImageUtil.getInstance().loadRoundCircleImage(context, vh.image_goods_icon, bean.icon_path,0,1)
        vh.text_survey_jindu.text = "已学${(bean.ratio.toDouble()*100).toInt()}%"
        // 进度条仅用于展示，拦截触摸
        vh.sb_progress.setOnTouchListener(object :View.OnTouchListener{
            // Returning true consumes every event, so the thumb cannot be dragged away from the
            // bound progress.
            override fun onTouch(p0: View?, p1: MotionEvent?): Boolean {
                return true
            }
        })

    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>){

    }

    /**
     * Finds each child view once per inflated row, so binding only sets values.
     */
    inner class VH(view: View) :RecyclerView.ViewHolder(view){
        val sb_progress = view.findViewById<SeekBar>(R.id.sb_progress)
        val image_goods_icon = view.findViewById<ImageView>(R.id.image_goods_icon)
        val text_survey_title = view.findViewById<TextView>(R.id.text_survey_title)
        val text_survey_content = view.findViewById<TextView>(R.id.text_survey_content)
        val text_survey_jindu = view.findViewById<TextView>(R.id.text_survey_jindu)

    }
}
