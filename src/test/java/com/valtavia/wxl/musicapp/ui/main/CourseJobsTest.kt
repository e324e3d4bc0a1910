/*
 * Drives the course screens under Robolectric against Backend, which setUp starts and logs in as
 * user 1 before any activity is built. Each test builds a real activity with setup() and waits
 * with Backend.waitFor until its adapters hold the expected rows. It then clicks views and checks
 * the texts, toasts, dialogs or next started intent the app produced. Screens opened by a click
 * are not launched: their intents are taken from the activity's shadow and checked for class and
 * extras. The private helpers build the course detail and chapter-lesson screens from hand-made
 * intents, and reach a lesson tile inside a chapter row.
 */
package com.valtavia.wxl.musicapp.ui.main

import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.valtavia.wxl.musicapp.Backend
import com.valtavia.wxl.musicapp.MainActivity
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.row
import com.valtavia.wxl.musicapp.text
import com.valtavia.wxl.musicapp.ui.main.activity.CatalogActivity
import com.valtavia.wxl.musicapp.ui.main.activity.CourseDetailActivity
import com.valtavia.wxl.musicapp.ui.main.activity.StudyActivity1
import com.valtavia.wxl.musicapp.ui.main.fragment.CourseFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The course jobs M2–M6 and M13: the course list, a course's header, introduction and chapters, a chapter's lessons, free VIP. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class CourseJobsTest {
    /**
     * Backend.start and login(1) run before each test, ahead of any activity being built, so the
     * screens below load their data from a logged-in backend.
     */
    @Before
    fun setUp() {
        Backend.start()
        Backend.login(1)
    }

    @Test
    fun m2CourseListShowsCardsRefreshesLoadsTheNextPageAndOpensACourse() {
        // setup() takes MainActivity through create, start and resume, so the course list is in
        // place before the waits below.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val list = main.findViewById<RecyclerView>(R.id.recycler_message)
        val refresh = main.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // The first page holds 2 cards. The load-more below raises the count to 3, and the later
        // refresh brings it back to 2, so a refresh replaces the list rather than appending to it.
        Backend.waitFor("the course cards") { list.adapter?.itemCount == 2 }
        assertEquals("乐理基础入门", text(row(list, 0), R.id.text_main_title))
        assertEquals("4.0分", text(row(list, 0), R.id.text_main_score))
        refresh.autoLoadMore()
        Backend.waitFor("the next page") { list.adapter!!.itemCount == 3 }
        assertEquals("视唱练耳进阶", text(row(list, 2), R.id.text_main_title))
        // Runs a second of delayed main-looper work so the layout can leave its load-more state
        // first. autoRefresh reports whether it started, and the assertTrue depends on that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(refresh.autoRefresh())
        Backend.waitFor("the first page again") { list.adapter!!.itemCount == 2 }

        // Row 1 is the second card, course 2. The click only records the intent, which the shadow
        // hands back unstarted.
        row(list, 1).performClick()
        val next = shadowOf(main).nextStartedActivity
        assertEquals(CourseDetailActivity::class.java.name, next.component!!.className)
        // CourseDetailActivity gets course_id as an Int extra, unlike the String extras the lesson
        // screens get below.
        assertEquals(2, next.getIntExtra("course_id", 0))
    }

    @Test
    fun m3m4CourseHeaderAndIntroduction() {
        val detail = detail(1)
        // The header's title is waited on until it is non-empty; only then are the header's texts
        // compared.
        Backend.waitFor("the header") { detail.findViewById<TextView>(R.id.text_detail_title).text.isNotEmpty() }
        assertEquals("乐理基础入门", detail.findViewById<TextView>(R.id.text_detail_title).text)
        assertEquals("零基础 · 乐理", detail.findViewById<TextView>(R.id.text_detail_brief).text)
        assertEquals("4.0分", detail.findViewById<TextView>(R.id.text_detail_start).text)
        assertEquals("128人学过", detail.findViewById<TextView>(R.id.text_detail_num).text)

        // Selects tab 0 before reading text_brief. Only the opening words of the introduction are
        // compared.
        detail.findViewById<TabLayout>(R.id.order_tab_layout).getTabAt(0)!!.select()
        val brief = detail.findViewById<TextView>(R.id.text_brief)
        Backend.waitFor("the introduction") { brief.text.isNotEmpty() }
        assertTrue(brief.text.startsWith("从节拍、音符到五线谱和视唱"))
    }

    @Test
    fun m5ChaptersShowMyProgressAndTheLessonsOpenByTheirRules() {
        val detail = detail(1)
        // The chapter list lives in a CourseFragment inside the detail screen, so the fragment's
        // view is searched rather than the activity's.
        val course = detail.supportFragmentManager.fragments.first { it is CourseFragment }.requireView()
        val list = course.findViewById<RecyclerView>(R.id.recycler_course)
        Backend.waitFor("the chapters") { list.adapter?.itemCount == 2 }
        // Progress is split over two views: the count studied (1) and the total with a leading
        // slash (/9).
        assertEquals("1", text(course, R.id.study_schedule))
        assertEquals("/9", text(course, R.id.text_jindu_all))

        // The clicks below check, tile by tile, which rule the app applies. Tiles (1,2) and (0,1)
        // give toasts, (0,2) gives a dialog, and (0,0) and (1,0) start screens.
        lesson(list, 1, 2).performClick()
        assertEquals("请先解锁前面章节", ShadowToast.getTextOfLatestToast())
        lesson(list, 0, 1).performClick()
        assertEquals("当前课程没有添加题", ShadowToast.getTextOfLatestToast())
        lesson(list, 0, 2).performClick()
        assertEquals("去应用商店五星好评，即可免费获得VIP会员，免费学习所有课程。", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.text_no_content).text.toString())
        // The dialog is dismissed before the next tiles are clicked.
        ShadowDialog.getLatestDialog().dismiss()

        lesson(list, 0, 0).performClick()
        // Tile (0,0) starts StudyActivity1 directly, while tile (1,0) starts CatalogActivity. Both
        // get catalog_id, course_id and title as String extras.
        var next = shadowOf(detail).nextStartedActivity
        assertEquals(StudyActivity1::class.java.name, next.component!!.className)
        assertEquals(listOf("1001", "1", "认识节拍"), listOf("catalog_id", "course_id", "title").map { next.getStringExtra(it) })
        lesson(list, 1, 0).performClick()
        next = shadowOf(detail).nextStartedActivity
        assertEquals(CatalogActivity::class.java.name, next.component!!.className)
        assertEquals(listOf("1004", "1", "音符家族"), listOf("catalog_id", "course_id", "title").map { next.getStringExtra(it) })

        // Loading more on the chapter list adds a third chapter, taking the count from 2 to 3.
        course.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
        Backend.waitFor("the last chapter") { list.adapter!!.itemCount == 3 }
        assertEquals("第三章 五线谱与视唱", text(row(list, 2), R.id.text_course_title))
    }

    @Test
    fun m6ChapterLessonsShowTheirLocksAndOpenTheLessonOrTheVipDialog() {
        val catalog = catalog()
        val list = catalog.findViewById<RecyclerView>(R.id.recycler_message)
        // Lesson 1004's list has four rows.
        Backend.waitFor("the lessons") { list.adapter?.itemCount == 4 }
        assertEquals("音符家族", catalog.findViewById<com.hjq.bar.TitleBar>(R.id.titleBar).title)
        // Row 1 hides image_catalog_suo and row 2 shows it. The clicks below show that row 1 opens
        // a lesson while row 3 brings up the dialog.
        assertEquals(View.GONE, row(list, 1).findViewById<View>(R.id.image_catalog_suo).visibility)
        assertEquals(View.VISIBLE, row(list, 2).findViewById<View>(R.id.image_catalog_suo).visibility)

        row(list, 1).performClick()
        val next = shadowOf(catalog).nextStartedActivity
        assertEquals(StudyActivity1::class.java.name, next.component!!.className)
        // void_path is built from Backend.server.host(), so the expected value follows whatever
        // host the server runs on.
        assertEquals(listOf("1402", "1", "四分音符与八分音符", Backend.server.host() + "/files/lesson1403.mp4"),
            listOf("catalog_id", "course_id", "title", "void_path").map { next.getStringExtra(it) })
        row(list, 3).performClick()
        // Only the opening of the dialog's text is compared.
        assertTrue(ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.text_no_content).text.startsWith("去应用商店五星好评"))
    }

    @Test
    fun m13RatingTheAppInAStoreGivesFiveDaysOfVip() {
        val catalog = catalog()
        val list = catalog.findViewById<RecyclerView>(R.id.recycler_message)
        Backend.waitFor("the lessons") { list.adapter?.itemCount == 4 }
        // Row 3 opens the dialog whose text_go_score starts the rating flow.
        row(list, 3).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.text_go_score).performClick()
        // With no store package installed, the first press ends in a toast.
        assertEquals("请安装豌豆荚、应用宝或者百度手机助手", ShadowToast.getTextOfLatestToast())

        // Installs a package into Robolectric's package manager under the name the app looks for.
        // The second press therefore finds a store and shows the store dialog.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.android.qqdownloader" })
        row(list, 3).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.text_go_score).performClick()
        val go = ShadowDialog.getLatestDialog()
        assertEquals("前往应用宝", go.findViewById<TextView>(R.id.text_go_title).text)
        go.findViewById<View>(R.id.text_go_title).performClick()
        val store = shadowOf(catalog).nextStartedActivity
        assertEquals("market://details?id=com.valtavia.wxl.musicapp", store.dataString)
        assertEquals("com.tencent.android.qqdownloader", store.`package`)
        // The reward dialog is told apart from the store dialog both by identity and by having a
        // text_go_content view.
        Backend.waitFor("the reward dialog") { ShadowDialog.getLatestDialog() != go && ShadowDialog.getLatestDialog().findViewById<View>(R.id.text_go_content) != null }
        assertEquals("恭喜你，获得5天VIP奖励，所有课程都可以免费学习哦！", ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.text_go_content).text)
        // The VIP end is compared with now in seconds: 5 × 86400 = 432000 s, with 60 s allowed for
        // the time the flow took.
        val end = Backend.server.db("study").getAsJsonObject("vip").get("1").asLong
        assertEquals(5 * 86400.0, (end - System.currentTimeMillis() / 1000).toDouble(), 60.0)
    }

    @Test
    fun anEmptyReplyEndsTheCourseListsRefreshAndTheChaptersLoadMore() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Backend.waitFor("the course cards") { main.findViewById<RecyclerView>(R.id.recycler_message).adapter?.itemCount == 2 }
        val detail = detail(1)
        val chapters = detail.supportFragmentManager.fragments.first { it is CourseFragment }.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        Backend.waitFor("the chapters") { chapters.findViewById<RecyclerView>(R.id.recycler_course).adapter?.itemCount == 2 }
        // The backend is stopped only after both lists have loaded, so the pulls below are the
        // requests that fail.
        Backend.stop()
        // Checks one pull: it must start, the failure must show linear_no_internet in the layout's
        // parent, and after 2 s of main-looper time the layout must be back in RefreshState.None.
        fun ends(refresh: SmartRefreshLayout, pull: () -> Boolean) {
            assertTrue(pull())
            Backend.waitFor("the no-network view") { (refresh.parent as View).findViewById<View>(R.id.linear_no_internet).visibility == View.VISIBLE }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
            assertEquals(RefreshState.None, refresh.state)
        }
        val courses = main.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // The course list is checked with a refresh and the chapters with a load-more, covering
        // both directions of the layout.
        ends(courses) { courses.autoRefresh() }
        ends(chapters) { chapters.autoLoadMore() }
    }

    /**
     * Builds CourseDetailActivity for course [id] through setup(), passing course_id as an Int
     * extra just as the course list does.
     */
    private fun detail(id: Int): CourseDetailActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity::class.java).putExtra("course_id", id)
        return Robolectric.buildActivity(CourseDetailActivity::class.java, intent).setup().get()
    }

    /** Lesson 1004 (a chapter's lesson list) as CourseAdapter opens it. */
    private fun catalog(): CatalogActivity {
        // All three extras are Strings, matching what the chapter list's lesson tile sends.
        val intent = Intent(RuntimeEnvironment.getApplication(), CatalogActivity::class.java)
            .putExtra("catalog_id", "1004").putExtra("title", "音符家族").putExtra("course_id", "1")
        return Robolectric.buildActivity(CatalogActivity::class.java, intent).setup().get()
    }

    /**
     * Tile [i] of chapter row [chapter]. The tiles are the direct children of type_flex_box, so i
     * counts them in layout order.
     */
    private fun lesson(list: RecyclerView, chapter: Int, i: Int): View =
        row(list, chapter).findViewById<ViewGroup>(R.id.type_flex_box).getChildAt(i)
}
