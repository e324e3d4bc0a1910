/*
 * Lists answer options, each with a check icon and a title built from the option's parts: text
 * parts are joined in order, and image parts go into the one image view. An image part is loaded
 * twice, once as a bitmap only to measure it and size the view, and once through ImageUtil to
 * display it. Each holder keeps a copy of the layout's original image size, and every bind clears
 * the previous load and restores that size first, so an earlier option's image and size are not
 * carried over. Payload updates refresh only the check icon and leave the text and images as they
 * were.
 */
package com.valtavia.wxl.musicapp.ui.main.adapter

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.valtavia.wxl.musicapp.Apps
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.ProBaseAdapter
import com.valtavia.wxl.musicapp.info.QuestionInfo
import com.wt.weiutils.utils.ImageUtil

class QuestionXuanAdapter(context: Context, list: ArrayList<QuestionInfo.OptionBean>) : ProBaseAdapter<QuestionInfo.OptionBean>(context, list) {

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder? =
            VH(inflater.inflate(R.layout.item_xuan, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as  VH
        val info= list[position]
        // topic_id 1 shows the checked icon, and any other value shows the unchecked one.
        if (info.topic_id==1){
            vh.text_xuan_option.setImageResource(R.drawable.check_yes)
        }else{
            vh.text_xuan_option.setImageResource(R.drawable.check_not)
        }
        // A recycled holder drops the image, its pending load and its size from the option it
        // showed before.
        Glide.with(context!!).clear(vh.image_incon)
        // A copy is installed, so the callback's in-place edits never change the saved image_size.
        vh.image_incon.layoutParams = LinearLayout.LayoutParams(vh.image_size)
        var titleStr=""
        var title_info=info.list
        var size = title_info.size
        for (i in 0 until size) {
            var bean= info.list[i]
            if (bean.type==1||bean.type==3){
                // For example, parts of type 1 "A" and type 3 "B" give the title "AB", and other
                // types add nothing to it.
                titleStr+=bean.content
            }else if (bean.type==2){
                Glide.with(context!!).asBitmap().load(bean.content).into(object :SimpleTarget<Bitmap>(){
                    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                        // a holder bound to another option since then keeps its own size
                        if (vh.bindingAdapterPosition != position) return
                        resource.apply {
                            var width=resource.width
                            var height=resource.height
                            Log.i("qdebugs","width-------------->"+width)
                            Log.i("qdebugs","height------------>"+height)
                            // Images wider than 60% of the screen are scaled down, keeping the aspect ratio
                            if (width>=(Apps.getPhoneWidth()*0.6).toInt()){
                                var  layoutParams : LinearLayout.LayoutParams = vh.image_incon.layoutParams as LinearLayout.LayoutParams
                                layoutParams.width=(Apps.getPhoneWidth()*0.6).toInt()
                                // Height keeps the ratio: on a 1080 px screen the limit is 648, so
                                // a 1296x400 bitmap becomes 648x200.
                                layoutParams.height=((height*Apps.getPhoneWidth()*0.6)/width).toInt()
                                vh.image_incon.layoutParams= layoutParams
                            }else{
                                var  layoutParams : LinearLayout.LayoutParams = vh.image_incon.layoutParams as LinearLayout.LayoutParams
                                // Narrower bitmaps are shown at their own pixel size.
                                layoutParams.width=width
                                layoutParams.height=height
                                vh.image_incon.layoutParams= layoutParams
                            }

                        }
                    }
                })
                // ImageUtil displays the picture, while the bitmap callback above only adjusts the
                // view's size once its load finishes.
                ImageUtil.getInstance().loadRoundCircleImage(context,vh.image_incon,bean.content,0,0)
            }
        }
        vh.text_xuan_title.text=titleStr
    }
    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        val vh = holder as  VH
        val info= list[position]
        if (info.topic_id==1){
            vh.text_xuan_option.setImageResource(R.drawable.check_yes)
        }else{
            vh.text_xuan_option.setImageResource(R.drawable.check_not)
        }
    }

    inner class VH(view: View):RecyclerView.ViewHolder(view){
        val text_xuan_option=view.findViewById<ImageView>(R.id.text_xuan_option)
        val text_xuan_title=view.findViewById<TextView>(R.id.text_xuan_title)
        val image_incon=view.findViewById<ImageView>(R.id.image_incon)
        /**
         * This is copied once at creation, before any bind changes the view's params.
         */
        val image_size=LinearLayout.LayoutParams(image_incon.layoutParams as LinearLayout.LayoutParams)
    }
}
