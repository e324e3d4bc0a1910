/*
 * Opens MainActivity, moves its pager to page 1, where StudyFragment sits, and reads the overview
 * tab, SurvryFragment: study-time figures and a two-row course list. setUp adds study_log entries
 * for today and yesterday to uid 1's profile before the screen loads. Tapping the first course
 * must start CourseDetailActivity for course 1. Tapping the second, which is off sale, gives a
 * toast and starts nothing.
 */
package com.valtavia.wxl.musicapp.ui.study

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.valtavia.wxl.musicapp.Backend
import com.valtavia.wxl.musicapp.MainActivity
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.text
import com.valtavia.wxl.musicapp.ui.main.activity.CourseDetailActivity
import com.valtavia.wxl.musicapp.ui.study.fragment.StudyFragment
import com.valtavia.wxl.musicapp.ui.study.fragment.SurvryFragment
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.time.LocalDate

/** S8 the study overview: StudyFragment's first tab. */
@RunWith(RobolectricTestRunner::class)
class SurveyJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Backend.start()
        Backend.login(1)
        val log = Backend.server.db("profiles").getAsJsonObject("profiles").getAsJsonObject("1").getAsJsonObject("study_log")
        // Keys are ISO dates from LocalDate.toString(); today's 600 is shown as 10, which fits
        // seconds shown as minutes.
        log.addProperty(LocalDate.now().toString(), 600)
        log.addProperty(LocalDate.now().minusDays(1).toString(), 1200)
    }

    @Test
    fun theOverviewShowsStudyTimeAndCoursesAndAnOffSaleCourseDoesNotOpen() {
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val main = controller.get()
        Backend.settle()
        main.findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        val study = main.supportFragmentManager.fragments.first { it is StudyFragment }
        val tab = study.childFragmentManager.fragments.first { it is SurvryFragment }.requireView()
        val list = tab.findViewById<RecyclerView>(R.id.recycler_message)
        // Waits until the list has its two course rows.
        Backend.waitFor("the overview") { list.childCount == 2 }
        assertEquals(listOf("10", "2", "100"), listOf(R.id.text_today, R.id.text_day, R.id.text_add_up).map { text(tab, it) })
        assertEquals(listOf("乐理基础入门", "已学24%"), listOf(R.id.text_survey_title, R.id.text_survey_jindu).map { text(list.getChildAt(0), it) })

        list.getChildAt(0).performClick()
        // nextStartedActivity takes the intent off the queue, so the later null check sees only
        // what the second click started.
        val course = shadowOf(app).nextStartedActivity
        assertEquals(CourseDetailActivity::class.java.name, course.component!!.className)
        assertEquals(1, course.getIntExtra("course_id", 0))
        list.getChildAt(1).performClick()
        assertEquals("该课程已经下架", ShadowToast.getTextOfLatestToast())
        assertEquals(null, shadowOf(app).nextStartedActivity)
        controller.pause().stop().destroy()
    }
}
