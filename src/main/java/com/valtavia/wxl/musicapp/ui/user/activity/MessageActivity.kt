/*
 * Hosts three message tabs in a ViewPager: system messages from MessageFragment, plus two
 * CommentMessageFragment pages created with the arguments "1" and "2". initView reads the position
 * extra as the starting page, then calls initTabLayout. That adds the tab titles, builds the
 * fragment list, links the TabLayout to the ViewPager and installs an adapter backed by
 * fragmengList and tabTitles. handler is empty because this activity sends no requests itself.
 */
package com.valtavia.wxl.musicapp.ui.user.activity

import android.os.Message

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.ProActivity
import com.valtavia.wxl.musicapp.ui.user.fragment.MessageFragment
import com.valtavia.wxl.musicapp.ui.user.fragment.CommentMessageFragment

/**
 * desc : 我的消息
 */
class MessageActivity:ProActivity() {
    override fun setContentView(): Int {
        return R.layout.ui_message
    }
    override fun handler(msg: Message) {

    }

    override fun initView() {
        // The position extra is the index of the opening page, 0 when absent.
        startPage=intent.getIntExtra("position",0)
        // The order of these titles must match the order in which initFrameLayout adds fragments,
        // since getItem and getPageTitle use the same index.
        initTabLayout(arrayListOf("系统消息", "回复评论", "赞"))
    }
    var position=0
    var startPage=0
    override fun initData() {
        titleBar!!.setTitle("我的消息")
        setStatusBar(R.color.green)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this,R.color.green))
    }

    override fun initListener() {

    }

    var type=0
    var tabTitles= arrayListOf<String>()
    private fun initTabLayout(tabTitles: java.util.ArrayList<String>) {
        this.tabTitles=tabTitles
        for (i in tabTitles.indices) {
            //设置tablayout的文本
            findViewById<TabLayout>(R.id.order_tab_layout).addTab(
                findViewById<TabLayout>(R.id.order_tab_layout).newTab().setText(tabTitles[i])
            )
        }
        // The fragments are built before the adapter is set, so getCount reports all three pages.
        initFrameLayout()
        // Once the adapter below is attached, the linked TabLayout takes its tabs from
        // getPageTitle, so the visible titles come from tabTitles by index.
        findViewById<TabLayout>(R.id.order_tab_layout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPagerView))
        findViewById<ViewPager>(R.id.viewPagerView).adapter = object :
            FragmentPagerAdapter(supportFragmentManager) {
            override fun getCount(): Int {
                return fragmengList.size
            }

            override fun getItem(position: Int): Fragment {
                return fragmengList[position]
            }

            override fun getPageTitle(position: Int): CharSequence? {
                return tabTitles[position]
            }
        }
        // Set after the adapter is attached, so the requested start page already exists.
        findViewById<ViewPager>(R.id.viewPagerView).currentItem=startPage
        findViewById<TabLayout>(R.id.order_tab_layout).addOnTabSelectedListener(object :TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab) {
                // order_type is 1-based: tab 0 gives "1" and tab 2 gives "3".
                order_type=(tab.position+1).toString()
                findViewById<ViewPager>(R.id.viewPagerView).currentItem=tab.position
            }

            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }
        })
    }

    //选中标签的序号（从1开始）
    var order_type="1"
    //加载入到viewpage中
    var fragmengList: MutableList<Fragment> =ArrayList<Fragment>();
    /**
     * The list is never cleared, so this must run only once, as it does from initTabLayout; a
     * second call would append three more pages.
     */
    private fun initFrameLayout(){
        //系统消息
        val fragment=MessageFragment()
        fragmengList.add(fragment);
        //回复评论
        val fragment1=CommentMessageFragment().newInstance("1")
        fragmengList.add(fragment1);
        //赞
        val fragment2=CommentMessageFragment().newInstance("2")
        fragmengList.add(fragment2);

    }

}
