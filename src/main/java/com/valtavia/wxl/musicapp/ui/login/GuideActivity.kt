/*
 * Shows a first-run guide: on launch it checks a stored first-run flag and either forwards
 * straight to StartActivity or fetches guide pages from the server. The reply, tagged
 * SETTLEMENT_DETAIL_CODE, is parsed in handler() into GuideInfo items. Each item becomes an
 * inflated page with its image, and all pages are handed to a ViewPager through MyPagerAdapter.
 * Tapping the image on the final page marks the guide as seen and opens CodeActivity. The views
 * and titles lists are shared between handler() and the adapter, and the shown code only ever
 * appends to them.
 */
package com.valtavia.wxl.musicapp.ui.login

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView

import androidx.viewpager.widget.ViewPager

import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Config
import com.valtavia.wxl.musicapp.base.ProActivity
import com.valtavia.wxl.musicapp.info.GuideInfo
import com.valtavia.wxl.musicapp.wxutil.WXPay
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.ImageUtil

import org.json.JSONObject

class GuideActivity : ProActivity() {
    override fun handler(msg: Message) {
        val result = msg.obj as String
        // Only the guide reply is handled; other message codes are ignored, and an empty body or a
        // code other than 200 leaves the pager without an adapter.
        if (msg.what == Config.SETTLEMENT_DETAIL_CODE) {//引导页数据
            if (result != "") {
                val jsonObject = JSONObject(result)
                if (jsonObject.optInt("code") == 200) {
                    val data = jsonObject.optString("data")
                    // The data field is a JSON array decoded to an ArrayList of GuideInfo through
                    // a TypeToken, because Gson cannot see the generic element type otherwise.
                    val detailBeans = gson!!.fromJson<ArrayList<GuideInfo>>(
                        data,
                        object : TypeToken<ArrayList<GuideInfo>>() {}.type!!
                    )
                    // One page is built per item: with three items, pages 0 and 1 are plain images
                    // and only page 2 gets the click listener; an empty array builds no pages and
                    // attaches no listener.
                    for (i in detailBeans.indices) {
                        val view = LayoutInflater.from(this)
                            .inflate(R.layout.whats_news_gallery_one, null)
                        var image = view.findViewById<ImageView>(R.id.new_image)
                        var start = view.findViewById<Button>(R.id.start_btn)
                        // The reply arrives through a message, so the activity may already be
                        // destroyed; in that case image loading is skipped, but the page is still
                        // added.
                        if (!this@GuideActivity.isDestroyed) {
                            ImageUtil.getInstance()
                                .loadRoundCircleImage(this, image, detailBeans[i].icon_url, 0, 0)
                        }
                        if (i == detailBeans.size - 1) {
                            // The start button is hidden on every page, so it is the last page's
                            // image click that leads on to CodeActivity.
                            start.visibility = View.GONE
                            image.setOnClickListener(object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    val preferences =
                                        getSharedPreferences("share", Context.MODE_PRIVATE);
                                    val editor: SharedPreferences.Editor =
                                        preferences.edit()
                                    //将首次运行标志设置为false
                                    editor.putBoolean("isFirstRun", false)
                                    // apply() writes the flag asynchronously, and the activity
                                    // finishes right after without waiting for the write.
                                    editor.apply();

                                    var intent = Intent(this@GuideActivity, CodeActivity::class.java)
                                    this@GuideActivity.startActivity(intent);
                                    this@GuideActivity.finish()
                                }
                            })
                        } else {
                            start.visibility = View.GONE
                        }
                        // Pages and titles are appended, so a second guide reply would add its
                        // pages after the first set.
                        views.add(view)
                        titles.add("")
                    }
                    // titles holds one empty string per page, so it matches views index for index.
                    val adapter = MyPagerAdapter(views, titles)
                    val viewPager = findViewById<ViewPager>(R.id.viewpager)
                    viewPager.adapter = adapter

                }
            }
        }

    }

    override fun initListener() {

    }

    override fun initView() {
    }

    var course_id = 0
    override fun setContentView(): Int {
        return R.layout.activity_guide
    }

    var wxPay: WXPay? = null
    override fun initData() {
        // isFirstRun also clears the flag, so the guide is fetched only on the first launch and
        // every later launch goes to StartActivity.
        if (!isFirstRun(this@GuideActivity)) {
            var intent = Intent(this@GuideActivity, StartActivity::class.java)
            startActivity(intent);
            finish()
        } else {
            getGuide()
            findViewById<ViewPager>(R.id.viewpager).setOnPageChangeListener(MyOnPageChangeListener())

        }


    }

    var views: ArrayList<View> = ArrayList()
    var titles: ArrayList<String> = ArrayList()

    private fun getGuide() {
        // The request is posted with an empty body, and its reply arrives in handler() under
        // SETTLEMENT_DETAIL_CODE.
        HttpUtil.getInstance().postJson(
            Config.GUIDE_URL,
            "",
            Config.SETTLEMENT_DETAIL_CODE,
            "",
            handler
        )
    }

    var order_number = ""
    var pay_price = ""
    var status = ""
    var order_id = ""

    /**
     * Returns the stored flag, which defaults to true when it was never saved, and sets it to
     * false on every call. So the first call on a fresh install returns true and every later call
     * returns false, even if the guide was never finished.
     */
    fun isFirstRun(context: Context): Boolean {
        val preferences = context.getSharedPreferences("share", Context.MODE_PRIVATE);
        val isFirstRun: Boolean =
            preferences.getBoolean("isFirstRun", true);
        //创建或编辑SharedPreferences
        val editor: SharedPreferences.Editor =
            preferences.edit()
        //将首次运行标志设置为false
        editor.putBoolean("isFirstRun", false)
        editor.apply();
        if (isFirstRun) { //第一次进入

            return true
        } else {
            return false
        }
    }


    inner class MyOnPageChangeListener : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(
            position: Int,
            positionOffset: Float,
            positionOffsetPixels: Int
        ) {
        }

        override fun onPageSelected(position: Int) {
        }

        override fun onPageScrollStateChanged(state: Int) {
        }
    }


}
