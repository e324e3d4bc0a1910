/*
 * Shows QuestionInfo melody entries as images in item_pin_dialog rows. Each image view is sized to
 * the entry's own aspect ratio before the image is loaded with rounded corners. onCreateView
 * inflates the row and VH holds the image and its container. onBindViewHolder sets the layout
 * params, loads the path and chooses visibility from status.
 */
package com.valtavia.wxl.musicapp.ui.main.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.recyclerview.widget.RecyclerView

import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.BaseAdapter
import com.valtavia.wxl.musicapp.info.QuestionInfo
import com.wt.weiutils.utils.ImageUtil

class DiaolgPinXuanAdapter(context: Context, list: ArrayList<QuestionInfo.MelodyBean>, click: View.OnClickListener) : BaseAdapter<QuestionInfo.MelodyBean>(context, list, click) {
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val h = holder as VH
        val info = list[position]


        // keep a fixed height and scale the width by the image's aspect ratio
        var para = h.image_icon.layoutParams as LinearLayout.LayoutParams
        // Multiplies before dividing and divides in Double. With the dimension at 168 px and an
        // entry of width 300 and height 200, 168 * 300 = 50400, and 50400 / 200 = 252 px wide.
        // info.width is truncated to Int first.
        para.width = (((context.resources.getDimension(R.dimen.qb_px_168).toInt() * info.width.toInt())).toDouble() / (info.height.toDouble())).toInt()
        para.height = context.resources.getDimension(R.dimen.qb_px_168).toInt()
        h.image_icon.layoutParams = para
        ImageUtil.getInstance().loadRoundCircleImage(context, h.image_icon, info.path, 0, 1)

        // Status 1 hides the image with INVISIBLE, which keeps the slot's space so neighbouring
        // images do not shift. Any other value shows it.
        if (info.status == 1) {
            h.image_icon.visibility = View.INVISIBLE

        } else {
            ImageUtil.getInstance().loadRoundCircleImage(context, h.image_icon, info.path, 0, 1)

            h.image_icon.visibility = View.VISIBLE
        }
    }

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VH(inflater.inflate(R.layout.item_pin_dialog, parent, false))
    }

    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {

    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val image_icon: ImageView = view.findViewById(R.id.image_icon)
        val linear_all: LinearLayout = view.findViewById(R.id.linear_all)
    }
}
