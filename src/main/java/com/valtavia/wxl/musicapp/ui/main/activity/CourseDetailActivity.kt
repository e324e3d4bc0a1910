/*
 * Shows one course's header (icon, title, label, star rating and learner count) above a three-page
 * pager of brief, catalog and comment fragments. initData builds the tabs and pager first. It then
 * reads course_id from the intent and posts the detail request. The reply arrives in handler under
 * Config.COURSE_DETAIL_CODE, which closes the loading dialog opened in getOrder and fills the
 * header from the parsed CourseDetailInfo.
 */
package com.valtavia.wxl.musicapp.ui.main.activity

import android.os.Message
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentPagerAdapter
import com.google.android.material.tabs.TabLayout
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Config
import com.valtavia.wxl.musicapp.base.ProActivity
import com.valtavia.wxl.musicapp.base.Share
import com.valtavia.wxl.musicapp.info.CourseDetailInfo
import com.valtavia.wxl.musicapp.ui.main.fragment.BriefFragment
import com.valtavia.wxl.musicapp.ui.main.fragment.CommentFragment
import com.valtavia.wxl.musicapp.ui.main.fragment.CourseFragment
import com.valtavia.wxl.musicapp.weight.RatingBar
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.ImageUtil
import kotlinx.android.synthetic.main.ui_course_detail.*
import org.json.JSONObject

class CourseDetailActivity : ProActivity() {
    /**
     * Defaults to 0 and stays 0 when the intent has no "course_id" extra; getOrder sends whatever
     * value it holds.
     */
    var course_id = 0
    var position = 0
    var arrayListOf = arrayListOf<String>()
    var fragmengList = mutableListOf<Fragment>()
    /**
     * Page shown first is index 1, the "目录" catalog page, not the brief page.
     */
    var position1 = 1
    var order_type = "1"

    fun getCourseId(): Int {
        return course_id
    }

    fun setCourseId(courseId: Int) {
        course_id = courseId
    }

    override fun setContentView(): Int {
        return R.layout.ui_course_detail
    }

    override fun initView() {

    }

    override fun initData() {

        titleBar!!.title = ""
        setTranslucentForImageView(true, titleBar!!)
        initTabLayout(arrayListOf("课程简介", "目录", "评价"))
        // Must run before getOrder, which copies course_id into the request body.
        setCourseId(intent.getIntExtra("course_id", 0))
        getOrder()
    }

    override fun initListener() {

    }

    override fun onLeftClick(v: View) {
        finish()
    }



    override fun handler(msg: Message) {
        // The cast assumes every message carries a String payload, whatever its what code.
        var str = msg.obj as String
        if (msg.what == Config.COURSE_DETAIL_CODE) {
            // Dismissed before any parsing so the dialog from getOrder closes for both empty and
            // non-empty replies.
            loadingDialog!!.dismiss()
            if (str!="") {
                var jsonObject = JSONObject(str)
                // Any other code leaves the header views as they were.
                if (jsonObject.optInt("code") == 200) {
                    var data = jsonObject.optString("data")
                    var info: CourseDetailInfo = gson!!.fromJson(data, CourseDetailInfo::class.java)
                    // Only the image load is guarded; the text and rating updates below run either
                    // way.
                    if (!isDestroyed)
                        ImageUtil.getInstance().loadCustRoundCircleImage(
                            this,
                            image_detail_icon,
                            info.icon_path,
                            0
                        )
                    text_detail_title.text = info.title
                    text_detail_brief.text = info.label_title
                    // star may be fractional, e.g. "4.5"
                    rb.setSelectedNumber(info.star.toDouble().toInt())
                    // For star "4.5" the rating bar gets 4, because toInt truncates, while this
                    // label reads "4.5分".
                    text_detail_start.text = info.star+"分"
                    text_detail_num.text = info.study_number.toString()+"人学过"
                }

            }else{
                log("str=================>$str")
            }
        }
    }

    private fun getOrder() {
        var jsonObject = JSONObject()
        jsonObject.put("course_id",course_id)
        // type is always sent as 2 from this screen.
        jsonObject.put("type",2)
        jsonObject.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(
            Config.COURSE_DETAIL_URL, jsonObject.toString(), Config.COURSE_DETAIL_CODE, "", handler
        )
        // Shown after posting and closed in handler when the COURSE_DETAIL_CODE reply arrives.
        loadingDialog!!.show()
    }

    private fun initTabLayout(arr: ArrayList<String>) {
        arrayListOf = arr
        for (i in arrayListOf) {
            order_tab_layout.addTab(order_tab_layout.newTab().setText(i))
        }
        // Fragments must exist before the adapter is set. Their order (brief, catalog, comment)
        // must match the title order in arr, since both are looked up by the same position.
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
                // Titles come from arr, so arr must hold at least as many entries as fragmengList.
                return arr[position]
            }

        }
        // Set after the adapter so the pager already has pages to move to.
        viewPagerView.currentItem = position1
        order_tab_layout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab) {

            }

            override fun onTabUnselected(tab: TabLayout.Tab) {

            }

            override fun onTabSelected(tab: TabLayout.Tab) {
                // order_type is the 1-based index of the selected tab
                order_type = (tab.position + 1).toString()
                // Moves the pager to whichever tab was tapped.
                viewPagerView.currentItem = tab.position

            }

        })
    }

    private fun initFrameLayout() {
        fragmengList.add(BriefFragment())
        fragmengList.add(CourseFragment())
        fragmengList.add(CommentFragment())
    }
}
