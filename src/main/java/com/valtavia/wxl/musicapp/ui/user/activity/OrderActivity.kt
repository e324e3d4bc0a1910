/*
 * Shows the user's orders as two swipeable tabs, each backed by its own OrderFragment page in a
 * ViewPager. initView reads the start page from the intent and then builds tabs, fragments and
 * adapter in that order, because the adapter reads fragmengList and tabTitles by index. Selecting
 * a tab updates order_type and moves the pager to match.
 */
package com.valtavia.wxl.musicapp.ui.user.activity

import android.os.Message

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter

import com.google.android.material.tabs.TabLayout
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.ProActivity
import com.valtavia.wxl.musicapp.ui.user.fragment.OrderFragment
import kotlinx.android.synthetic.main.ui_message.*

class OrderActivity: ProActivity() {
    var position = 0
    var startPage = 0
    var type = 0
    var tabTitles: ArrayList<String> = arrayListOf()
    var fragmengList: MutableList<Fragment> = java.util.ArrayList<Fragment>()
    var order_type = "1"  //1 已完成 2 未完成
    override fun initView() {
        // Only pages 0 and 1 are built, so the extra should be one of those; a missing extra gives
        // 0, the first tab.
        startPage = intent.getIntExtra("position",0)
        initTabLayout(arrayListOf("已支付", "待支付"))
    }

    override fun initListener() {

    }

    override fun initData() {
        titleBar!!.setTitle("我的订单")
        setStatusBar(R.color.green)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this,R.color.green))
    }

    override fun handler(msg: Message) {
    }
    private fun initTabLayout(tabTitles: ArrayList<String>) {
        this.tabTitles = tabTitles
        for (title in tabTitles) {
            order_tab_layout.addTab(order_tab_layout.newTab().setText(title))
        }
        // Must run before the adapter below is set, since getItem and getCount read fragmengList
        // and would see an empty list otherwise.
        initFrameLayout()

        order_tab_layout.setupWithViewPager(viewPagerView)
        viewPagerView.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragmengList[position]
            }

            override fun getCount(): Int {
                return fragmengList.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                // Titles come from the same list used for addTab above, so tab text and page order
                // stay aligned.
                return tabTitles[position]
            }

        }

        // Set only after the adapter exists, so the requested start page can actually be selected.
        viewPagerView.currentItem = startPage

        order_tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // Tab positions map to order_type as 0 → "1" and 1 → "2".
                order_type = (tab.position+1).toString()
                viewPagerView.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {
            }

            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })

    }

    private fun initFrameLayout() {
        // Fragments are appended in tab order: index 0 is built with "2" and index 1 with "1".
        for (i in 0 .. 1){
            when (i) {
                0 -> {
                    var fragment =
                        OrderFragment().newInstance("2",0)
                    fragmengList.add(fragment)
                }
                1 -> {
                    var fragment = OrderFragment().newInstance("1",0)
                    fragmengList.add(fragment)
                }

            }
        }
    }

    override fun setContentView(): Int {
        return  R.layout.ui_message
    }

}
