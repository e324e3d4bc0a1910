/*
 * Builds a two-tab screen whose tabs switch a ViewPager between a SurvryFragment page and a
 * CollectionFragment page. createView inflates the layout and marks the fragment prepared.
 * onActivityCreated then clears the page list and calls initTabLayout. initTabLayout fills the
 * tabs, creates the pages, ties the tab layout to the pager and installs an adapter that reads
 * pages from fragmengList. Selecting a tab records its one-based index in order_type and moves the
 * pager to that page.
 */
package com.valtavia.wxl.musicapp.ui.study.fragment

import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Config
import com.valtavia.wxl.musicapp.base.ProV4Fragment
import com.valtavia.wxl.musicapp.base.Share
import com.wt.weiutils.utils.HttpUtil
import kotlinx.android.synthetic.main.fragment_study.view.*
import org.json.JSONObject

class StudyFragment : ProV4Fragment() {
    var position = 0
    var position1 = 0
    var ren_status = 0
    var titles: ArrayList<String> = arrayListOf()
    /**
     * Pages served by the pager adapter. Index i pairs with title i, and only initFrameLayout adds
     * to it.
     */
    var fragmengList: MutableList<Fragment> = arrayListOf()
    var order_type = "1"
    override fun handler(msg: Message) {
        val res = msg.obj as String
        when (msg.what) {
        }
    }

    override fun createView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root: View = inflater.inflate(R.layout.fragment_study, container, false)
        isPrepared = true
        return root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initFrameLayout appends rather than replaces. Without this clear, a repeated
        // onActivityCreated on the same instance would leave duplicate pages behind the adapter.
        fragmengList.clear()
        initTabLayout(arrayListOf("学习概况", "我的收藏"))
    }


    override fun onResume() {
        super.onResume()
        loadData()
    }

    override fun loadData() {
        if (isPrepared && !isVisable) {
        }
    }



    /**
     * 初始化选项卡
     */

    private fun initTabLayout(arrayList: ArrayList<String>) {
        titles = arrayList
        view!!.order_tab_layout.removeAllTabs()
        for (i in arrayList) {
            view!!.order_tab_layout.addTab(view!!.order_tab_layout.newTab().setText(i))
        }
        // Must run before the adapter is attached, because getCount reads fragmengList.size and
        // would report zero pages otherwise.
        initFrameLayout()
        view!!.order_tab_layout.setupWithViewPager(view!!.viewPagerView)
        view!!.viewPagerView.adapter = object : FragmentPagerAdapter(childFragmentManager) {
            override fun getItem(position: Int): Fragment {
                return fragmengList[position]
            }

            override fun getCount(): Int {
                return fragmengList.size
            }

            override fun getPageTitle(position: Int): CharSequence? {
                // Titles come from the argument list, so tabs and pages line up only while both
                // lists have the same length, two here.
                return arrayList[position]
            }
        }

        view!!.viewPagerView.currentItem = 0
        view!!.order_tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) {
                // The tab index is zero-based, so tab 0 stores "1" and tab 1 stores "2".
                order_type = (tab.position + 1).toString()
                view!!.viewPagerView.currentItem = tab.position
            }

            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {
            }
        })
    }

    private fun initFrameLayout() {
        fragmengList.add(SurvryFragment())
        fragmengList.add(CollectionFragment())
    }



    private fun getInfo() {
        val json = JSONObject()
        json.put("token", Share.getToken(activity!!))
        HttpUtil.getInstance().postJson(Config.USER_INFO_URL, json.toString(), Config.USER_INFO_CODE, "", handler)
    }
}
