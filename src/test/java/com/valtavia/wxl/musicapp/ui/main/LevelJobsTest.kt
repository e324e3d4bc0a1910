/*
 * Runs the level flows of course 1 under Robolectric. One is the level of lesson 1001, reached
 * from its study menu; the other is the level-skip test, reached from the course's chapter list.
 * setUp starts Backend, logs in user 1 and clears lesson 1001's stored "chuang" so each test
 * begins unpassed. The answer helpers fill each topic by its topic_id, taking the answer from
 * right unless a test passes a wrong one, then press next and wait until position advances.
 * Results are checked both on screen and in Backend.server's stored progress and practices.
 */
package com.valtavia.wxl.musicapp.ui.main

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.valtavia.wxl.musicapp.Apps
import com.valtavia.wxl.musicapp.Backend
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.rows
import com.valtavia.wxl.musicapp.text
import com.valtavia.wxl.musicapp.ui.main.activity.CheckpointActivity
import com.valtavia.wxl.musicapp.ui.main.activity.CourseDetailActivity
import com.valtavia.wxl.musicapp.ui.main.activity.QuestionAnswerActivity
import com.valtavia.wxl.musicapp.ui.main.activity.QuestionJianActivity
import com.valtavia.wxl.musicapp.ui.main.activity.QuestionXuanActivity
import com.valtavia.wxl.musicapp.ui.main.activity.StudyActivity1
import com.valtavia.wxl.musicapp.ui.main.activity.TextAnswerActivity
import com.valtavia.wxl.musicapp.ui.main.fragment.CourseFragment
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** S4: the level of lesson 1001 (its 7 topics, as in free practice); S5: course 1's level-skip test (topics 101, 105, 106, 107). */
@RunWith(RobolectricTestRunner::class)
class LevelJobsTest {
    /**
     * Answers that pass each of the seven topics, keyed by topic id. Their form depends on the
     * topic type that answer() sees: box texts for type 1, choice indexes for 2, piece indexes per
     * part for 3, and item names picked in the chooser for the rest.
     */
    private val right = mapOf(101 to listOf("4"), 102 to listOf("0"), 103 to listOf("0", "1", "2"), 104 to listOf("二分音符"),
        105 to listOf("全音符", "二分音符", "四分音符", "八分音符"), 106 to listOf("4/4", "3/4"), 107 to listOf("sol", "do", "mi"))

    @Before
    fun setUp() {
        Backend.start()
        Backend.login(1)
        // With "chuang" removed, lesson 1001 starts unpassed. A passed level sets it to 3, and a
        // failed one leaves it absent.
        progress("1001").remove("chuang")
    }

    /**
     * Each study menu built by study() is kept here so tearDown can unregister it.
     */
    private val menus = ArrayList<StudyActivity1>()

    /** The study menus this test leaves open stay registered with EventBus (they unregister when destroyed): they must not see other tests' downloads. */
    @After
    fun tearDown() = menus.forEach { EventBus.getDefault().unregister(it) }

    /**
     * Reads one lesson's progress object under key "1" straight from the server's "study" store.
     */
    private fun progress(lesson: String) = Backend.server.db("study").getAsJsonObject("progress").getAsJsonObject("1").getAsJsonObject(lesson)

    /** The study menu of a lesson of course 1 as the chapter list opens it, its tiles loaded. */
    private fun study(lesson: String): StudyActivity1 {
        // title and void_path are present but empty.
        val intent = Intent(RuntimeEnvironment.getApplication(), StudyActivity1::class.java)
            .putExtra("course_id", "1").putExtra("catalog_id", lesson).putExtra("title", "").putExtra("void_path", "")
        val study = Robolectric.buildActivity(StudyActivity1::class.java, intent).setup().get()
        // The menu has three tiles. level() opens the third (index 2), and the tests read
        // collectList1[0].lock_status to see whether a lesson is open.
        Backend.waitFor("the tiles") { study.collectList1.size == 3 }
        menus.add(study)
        return study
    }

    /** Picks (or orders) the named items in the chooser dialog and closes it. */
    private fun choose(names: List<String>) {
        val dialog = ShadowDialog.getLatestDialog()
        // The rows are clicked in the order of [names]. first() throws if a name is not among the
        // chooser rows.
        names.forEach { name -> rows(dialog.findViewById(R.id.recycler_zu)).first { text(it, R.id.text_name) == name }.performClick() }
        dialog.findViewById<View>(R.id.text_zu_sure).performClick()
    }

    /** Answers the level's topic shown with [answer] (box texts, choice or piece indexes, item names) and waits for the next. */
    private fun answer(qx: QuestionXuanActivity, answer: List<String>) {
        // position is saved before answering so the wait at the end can tell that the screen has
        // moved past this topic.
        val shown = qx.position
        when (qx.topic_id) {
            // Type 1: the i-th answer goes into the i-th fill-in box, so the list needs one entry
            // per box.
            1 -> rows(qx.findViewById(R.id.recycler_question)).forEachIndexed { i, row -> row.findViewById<EditText>(R.id.edit_question).setText(answer[i]) }
            // Type 2: each entry is an index into the choice rows, clicked in turn.
            2 -> answer.forEach { rows(qx.findViewById(R.id.recycler_xuan))[it.toInt()].performClick() }
            3 -> {
                // The level's pin panel is expected to list a single item in recycler_pin_xuan
                // before any piece is picked.
                assertEquals(1, qx.findViewById<RecyclerView>(R.id.recycler_pin_xuan).adapter!!.itemCount)
                answer.forEachIndexed { part, i ->
                    rows(qx.findViewById(R.id.recycler_pin))[i.toInt()].performClick()
                    // After the piece for part p (0-based), the panel must be clickable again and
                    // ask for part p+2, capped at 3. For right's 0, 1, 2 the waits are for parts
                    // 2, 3 and 3.
                    Backend.waitFor("part ${part + 2}") {
                        qx.findViewById<View>(R.id.linear_pin_left).isClickable && text(qx.window.decorView, R.id.text_title_count) == "请输入第${minOf(part + 2, 3)}部分"
                    }
                }
            }
            else -> choose(answer)
        }
        // Type 3 topics submit through btn_question_next1; the others submit through
        // btn_question_next.
        qx.findViewById<View>(if (qx.topic_id == 3) R.id.btn_question_next1 else R.id.btn_question_next).performClick()
        Backend.waitFor("the answer") { qx.position > shown }
    }

    /** Opens the level from lesson 1001's study menu, answers every topic ([wrong] ones as given) and opens its result. */
    private fun level(wrong: Map<Int, List<String>>): QuestionAnswerActivity {
        val study = study("1001")
        // Tile 2 of the study menu is the level. Its intent is read rather than started.
        rows(study.findViewById(R.id.recycler_message))[2].performClick()
        val open = shadowOf(study).nextStartedActivity
        assertEquals(QuestionXuanActivity::class.java.name, open.component!!.className)
        // The level is opened with type 2, while free practice uses type 1.
        assertEquals(2, open.getIntExtra("type", 0))
        // Opening the level also sets the global Apps.urder_id to "2".
        assertEquals("2", Apps.urder_id)
        val qx = Robolectric.buildActivity(QuestionXuanActivity::class.java, open).setup().get()
        Backend.waitFor("the topics") { qx.arrayList.size == 7 }
        // The topic on screen is identified by info_2.id, and answers are given until the activity
        // finishes itself. A topic id missing from both maps makes getValue throw.
        while (!qx.isFinishing) answer(qx, wrong[qx.info_2!!.id] ?: right.getValue(qx.info_2!!.id))
        val result = shadowOf(qx).nextStartedActivity
        assertEquals(QuestionAnswerActivity::class.java.name, result.component!!.className)
        assertEquals(2, result.getIntExtra("type", 0))
        val qaa = Robolectric.buildActivity(QuestionAnswerActivity::class.java, result).setup().get()
        // Waits for info to be non-null before the result screen is read.
        Backend.waitFor("the result") { qaa.info != null }
        return qaa
    }

    @Test
    fun aLevelAnsweredRightIsPassedAndOpensTheNextLesson() {
        // Before the level, lesson 1401's first tile has lock_status 1, the value a failed level
        // leaves. A passed level turns it into 2.
        assertEquals(1, study("1401").collectList1[0].lock_status)
        val qaa = level(emptyMap())
        assertEquals("恭喜您，完成练习", text(qaa.window.decorView, R.id.text_content))
        assertEquals("完成", text(qaa.window.decorView, R.id.text_add_time))
        // The done button finishes the result screen.
        qaa.findViewById<View>(R.id.text_add_time).performClick()
        assertTrue(qaa.isFinishing)
        assertEquals(3, progress("1001").get("chuang").asInt)
        assertEquals(2, study("1401").collectList1[0].lock_status)
    }

    @Test
    fun aFailedLevelKeepsTheNextLessonLocked() {
        // Topics 101, 102, 104 and 106 are answered wrong, leaving 3 of 7 right, and the result
        // shows the failure text.
        val qaa = level(mapOf(101 to listOf("3"), 102 to listOf("1"), 104 to listOf("四分音符"), 106 to listOf("C")))
        assertEquals("未达到练习要求", text(qaa.window.decorView, R.id.text_content))
        assertFalse(progress("1001").has("chuang"))
        assertEquals(1, study("1401").collectList1[0].lock_status)
    }

    @Test
    fun theLevelTestRunToItsReportShowsTheLevelReachedAndTheLessonsItOpened() {
        // The test is entered as a user would: course detail, the chapter list's text_course_jie,
        // then CheckpointActivity and its btn_login. Each next screen is built from the previous
        // one's started intent.
        val detail = Robolectric.buildActivity(CourseDetailActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity::class.java).putExtra("course_id", 1)).setup().get()
        val course = detail.supportFragmentManager.fragments.first { it is CourseFragment }.requireView()
        Backend.waitFor("the chapters") { course.findViewById<RecyclerView>(R.id.recycler_course).adapter?.itemCount == 2 }
        course.findViewById<View>(R.id.text_course_jie).performClick()
        val check = Robolectric.buildActivity(CheckpointActivity::class.java, shadowOf(detail).nextStartedActivity).setup().get()
        Backend.waitFor("the introduction") { text(check.window.decorView, R.id.text_check).isNotEmpty() }
        assertEquals("跳关等级测试", text(check.window.decorView, R.id.text_check))
        check.findViewById<View>(R.id.btn_login).performClick()
        val qj = Robolectric.buildActivity(QuestionJianActivity::class.java, shadowOf(check).nextStartedActivity).setup().get()
        // The skip test has four topics: 101, 105, 106 and 107.
        Backend.waitFor("the topics") { qj.arrayList.size == 4 }

        // Topic 101 gets the right "4". Topic 105 is ordered differently from right, 106 gets the
        // right pair, and 107 gets only "re".
        rows(qj.findViewById(R.id.recycler_question))[0].findViewById<EditText>(R.id.edit_question).setText("4")
        qj.findViewById<View>(R.id.btn_question_next).performClick()
        choose(listOf("四分音符", "全音符", "八分音符", "二分音符"))
        // After ordering, the first title row shows the first item picked.
        val row = rows(qj.findViewById(R.id.recycler_title))[0]
        assertEquals("四分音符", text(row, R.id.edit_question))
        qj.findViewById<View>(R.id.btn_question_next).performClick()
        choose(right.getValue(106))
        qj.findViewById<View>(R.id.btn_question_next).performClick()
        choose(listOf("re"))
        qj.findViewById<View>(R.id.btn_question_next).performClick()
        // linear_success lists the lessons the test opened; two lessons of chapter two are
        // expected.
        Backend.waitFor("the lessons opened") { qj.findViewById<View>(R.id.linear_success).visibility == View.VISIBLE }
        assertEquals(listOf("1第二章 音符时值>休止符", "2第二章 音符时值>拍号与小节"),
            rows(qj.findViewById(R.id.recycler_success)).map { text(it, R.id.text_success_title) })
        // The opening is stored on the server: lesson 1006 gets unlocked = true, and lesson 1005's
        // first tile reads lock_status 2.
        assertEquals(true, progress("1006").get("unlocked").asBoolean)
        assertEquals(2, study("1005").collectList1[0].lock_status)

        qj.findViewById<View>(R.id.btn_success).performClick()
        val report = shadowOf(qj).nextStartedActivity
        // The report screen gets the same level_test_id the question screen used.
        assertEquals(qj.level_test_id, report.getStringExtra("level_test_id"))
        val text = Robolectric.buildActivity(TextAnswerActivity::class.java, report).setup().get()
        Backend.waitFor("the report") { text(text.window.decorView, R.id.text_leave).isNotEmpty() }
        // The report gives level "3" and a score of 50. Its lesson list marks the two opened
        // lessons with check_yes and the other three with check_not.
        assertEquals("3", text(text.window.decorView, R.id.text_leave))
        assertEquals("中级水平，测试得分 50", text(text.window.decorView, R.id.text_leave_content))
        val lessons = rows(text.findViewById(R.id.recycler_message))
        assertEquals(listOf("休止符", "拍号与小节", "五线谱上的音", "高音谱号", "简单视唱"), lessons.map { text(it, R.id.text_title) })
        assertEquals(listOf(R.drawable.check_yes, R.drawable.check_yes, R.drawable.check_not, R.drawable.check_not, R.drawable.check_not),
            lessons.map { shadowOf(it.findViewById<ImageView>(R.id.image_icon).drawable).createdFromResId })
    }

    @Test
    fun anUnansweredTopicOfTheTestIsNotTakenAndNothingIsSent() {
        // Opened directly with type 3, without the checkpoint screen.
        val intent = Intent(RuntimeEnvironment.getApplication(), QuestionJianActivity::class.java).putExtra("course_id", "1").putExtra("type", 3)
        val qj = Robolectric.buildActivity(QuestionJianActivity::class.java, intent).setup().get()
        Backend.waitFor("the topics") { qj.arrayList.size == 4 }
        // Pressing next with nothing filled in shows a toast and keeps position at 0.
        qj.findViewById<View>(R.id.btn_question_next).performClick()
        assertEquals("请先完成作答", ShadowToast.getTextOfLatestToast())
        assertEquals(0, qj.position)
        Backend.settle()
        // The practice record for level_test_id is on the server but has no "level" key, so no
        // result was sent for the empty answer.
        assertFalse(Backend.server.db("topics").getAsJsonObject("practices").getAsJsonObject(qj.level_test_id).has("level"))
    }
}
