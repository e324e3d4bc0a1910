/*
 * Pages through a fixed list of prebuilt views, adding each one to the pager's container when
 * shown and removing it when dropped; each page's title comes from the same index.
 */
package com.valtavia.wxl.musicapp.ui.login

import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter

/**
 * 引导页的翻页适配器：每页一个 View，标题与之一一对应
 */
class MyPagerAdapter(private val views: ArrayList<View>, private val titles: ArrayList<String>) : PagerAdapter() {

    override fun getCount(): Int = views.size

    override fun isViewFromObject(view: View, `object`: Any): Boolean = view === `object`

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        container.addView(views[position])
        // The view itself is the page key, which is why isViewFromObject compares by identity.
        return views[position]
    }

    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(views[position])
    }

    override fun getPageTitle(position: Int): CharSequence = titles[position]
}
