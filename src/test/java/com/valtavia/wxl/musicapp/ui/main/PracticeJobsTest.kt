/*
 * Runs free practice of lesson 1001 under Robolectric, opening QuestionActivity with type 1. Each
 * test starts Backend, logs in user 1 and clears the lesson's stored "free", then answers topics
 * through answer(). That helper fills the topic by its topic_id, submits and waits for position to
 * advance. practise() runs all seven topics, checks that the server kept seven answers, and opens
 * the result screen from the intent QuestionActivity started. The pin panel, the wrong-answer
 * book, leaving without a result and leaving mid-practice are covered separately.
 */
package com.valtavia.wxl.musicapp.ui.main

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import com.valtavia.wxl.musicapp.Backend
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.rows
import com.valtavia.wxl.musicapp.text
import com.valtavia.wxl.musicapp.ui.main.activity.ErrorListActivity
import com.valtavia.wxl.musicapp.ui.main.activity.QuestionActivity
import com.valtavia.wxl.musicapp.ui.main.activity.QuestionAnswerActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** Free practice of lesson 1001 (its 7 topics: 101 fill-in, 102 choice, 103 pin, 104 fill-in, 105 排, 106 多, 107 键). */
@RunWith(RobolectricTestRunner::class)
class PracticeJobsTest {
    /**
     * The passing answer for each topic id, in the form answer() expects for that topic's type.
     */
    private val right = mapOf(101 to listOf("4"), 102 to listOf("0"), 103 to listOf("0", "1", "2"), 104 to listOf("二分音符"),
        105 to listOf("全音符", "二分音符", "四分音符", "八分音符"), 106 to listOf("4/4", "3/4"), 107 to listOf("sol", "do", "mi"))

    @Before
    fun setUp() {
        Backend.start()
        Backend.login(1)
        // Clearing "free" lets a passed practice be seen to set it to 3, and a failed one to leave
        // it absent.
        Backend.server.db("study").getAsJsonObject("progress").getAsJsonObject("1").getAsJsonObject("1001").remove("free")
    }

    /** As StudyActivity1's free-practice tile opens it. */
    private fun open(): QuestionActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), QuestionActivity::class.java)
            .putExtra("course_id", "1").putExtra("catalog_id", "1001").putExtra("type", 1)
        val qa = Robolectric.buildActivity(QuestionActivity::class.java, intent).setup().get()
        // Waits until all seven topics are loaded before the first answer is given.
        Backend.waitFor("the topics") { qa.arrayList.size == 7 }
        return qa
    }

    /** Picks piece [i] of the part shown; half a second later the panel is ready again, at part [next]. */
    private fun piece(qa: QuestionActivity, i: Int, next: Int) {
        // Only the part counter and clickability are waited on; the caller checks the piece strip.
        rows(qa.findViewById(R.id.recycler_pin))[i].performClick()
        Backend.waitFor("part $next") {
            qa.findViewById<View>(R.id.linear_pin_left).isClickable && text(qa.window.decorView, R.id.text_title_count) == "请输入第${next}部分"
        }
    }

    /** Answers the topic shown with [answer] (box texts, choice or piece indexes, item names) and waits for the next. */
    private fun answer(qa: QuestionActivity, answer: List<String>) {
        val shown = qa.position
        when (qa.topic_id) {
            1 -> rows(qa.findViewById(R.id.recycler_question)).forEachIndexed { i, row -> row.findViewById<EditText>(R.id.edit_question).setText(answer[i]) }
            2 -> answer.forEach { rows(qa.findViewById(R.id.recycler_xuan))[it.toInt()].performClick() }
            // For pieces 0, 1, 2 the parts waited for are 2, 3 and 3, since the counter stops at
            // 3.
            3 -> answer.forEachIndexed { part, i -> piece(qa, i.toInt(), minOf(part + 2, 3)) }
            else -> {
                val dialog = ShadowDialog.getLatestDialog()
                // Names are clicked in list order among the chooser rows; first() throws if one is
                // missing.
                answer.forEach { name -> rows(dialog.findViewById(R.id.recycler_zu)).first { text(it, R.id.text_name) == name }.performClick() }
                dialog.findViewById<View>(R.id.text_zu_sure).performClick()
            }
        }
        qa.findViewById<View>(if (qa.topic_id == 3) R.id.btn_question_next1 else R.id.btn_question_next).performClick()
        // position moving past the saved value marks the answer as taken.
        Backend.waitFor("the answer") { qa.position > shown }
    }

    /** Answers every topic, [wrong] ones as given, and opens the result as the practice does. */
    private fun practise(wrong: Map<Int, List<String>>): QuestionAnswerActivity {
        val qa = open()
        // Loops until QuestionActivity finishes itself. Topics absent from [wrong] get right's
        // answer, and getValue throws for an unknown id.
        while (!qa.isFinishing) answer(qa, wrong[qa.info_2!!.id] ?: right.getValue(qa.info_2!!.id))
        val result = shadowOf(qa).nextStartedActivity
        assertEquals(QuestionAnswerActivity::class.java.name, result.component!!.className)
        assertEquals(1, result.getIntExtra("type", 0))
        // The server keeps the answers per practice_id, and all seven must be there before the
        // result is opened.
        val answers = Backend.server.db("topics").getAsJsonObject("practices").getAsJsonObject(result.getStringExtra("practice_id")).getAsJsonObject("answers")
        assertEquals(7, answers.size())
        val qaa = Robolectric.buildActivity(QuestionAnswerActivity::class.java, result).setup().get()
        Backend.waitFor("the result") { qaa.info != null }
        return qaa
    }

    @Test
    fun aPracticeAnsweredAllRightPassesWithThreeStarsAndCanBeRepeated() {
        val qaa = practise(emptyMap())
        val screen = qaa.window.decorView
        assertEquals("恭喜您，完成练习", text(screen, R.id.text_content))
        // All 7 right gives 7/7, sets the third star to answer_start, and stores "free" as 3.
        assertEquals("7/7", text(screen, R.id.text_answer))
        assertEquals(R.drawable.answer_start, shadowOf(qaa.findViewById<ImageView>(R.id.image_start3).drawable).createdFromResId)
        assertEquals(3, Backend.server.db("study").getAsJsonObject("progress").getAsJsonObject("1").getAsJsonObject("1001").get("free").asInt)

        // text_add_time restarts the practice with the same catalog_id and type 1.
        qaa.findViewById<View>(R.id.text_add_time).performClick()
        val again = shadowOf(qaa).nextStartedActivity
        assertEquals(QuestionActivity::class.java.name, again.component!!.className)
        assertEquals("1001", again.getStringExtra("catalog_id"))
        assertEquals(1, again.getIntExtra("type", 0))
    }

    @Test
    fun wrongAnswersFailThePracticeAndAppearInTheWrongAnswerBook() {
        // Four wrong answers out of seven give 3/7 and leave "free" unset.
        val qaa = practise(mapOf(101 to listOf("3"), 102 to listOf("1"), 104 to listOf("四分音符"), 106 to listOf("C")))
        assertEquals("未达到练习要求", text(qaa.window.decorView, R.id.text_content))
        assertEquals("3/7", text(qaa.window.decorView, R.id.text_answer))
        assertFalse(Backend.server.db("study").getAsJsonObject("progress").getAsJsonObject("1").getAsJsonObject("1001").has("free"))

        qaa.findViewById<View>(R.id.text_answer_error).performClick()
        val book = Robolectric.buildActivity(ErrorListActivity::class.java, shadowOf(qaa).nextStartedActivity).setup().get()
        Backend.waitFor("the wrong answers") { book.collectList.size > 0 }
        // The book lists the wrong topic ids as Strings in topic order, and its first row shows
        // topic 101's question.
        assertEquals(listOf("101", "102", "104", "106"), book.arrayList)
        assertEquals("4/4拍的每一小节有几拍？", text(rows(book.findViewById(R.id.recycler_coupon))[0], R.id.text_title))
    }

    @Test
    fun thePinPanelAssemblesTheMelodyPartByPartAndGoesBackAPart() {
        val qa = open()
        // Two answers bring the pin topic 103 to the screen at position 2.
        answer(qa, right.getValue(101))
        answer(qa, right.getValue(102))
        val strip = qa.findViewById<ViewGroup>(R.id.linear_pin_show)
        // Pieces 0 then 1 fill parts 1 and 2, after which the strip has 3 children.
        piece(qa, 0, 2)
        piece(qa, 1, 3)
        assertEquals(3, strip.childCount)
        // linear_pin_left steps back to part 2 and hides image_icon on piece row 1.
        qa.findViewById<View>(R.id.linear_pin_left).performClick()
        assertEquals("请输入第2部分", text(qa.window.decorView, R.id.text_title_count))
        assertEquals(View.INVISIBLE, rows(qa.findViewById(R.id.recycler_pin))[1].findViewById<View>(R.id.image_icon).visibility)
        // Piece 2 is picked for part 2, then again for part 3, where the counter stays.
        piece(qa, 2, 3)
        piece(qa, 2, 3)
        // After the step back, the three parts hold statuses 1, 6 and 9.
        assertEquals(listOf(1, 6, 9), qa.array_pin.map { it.status })
        qa.findViewById<View>(R.id.btn_question_next1).performClick()
        Backend.waitFor("the answer") { qa.position == 3 }
        // The server stores 2 for topic 103 of this practice, and position 3 is the next topic.
        assertEquals(2, Backend.server.db("topics").getAsJsonObject("practices").getAsJsonObject(qa.practice_id).getAsJsonObject("answers").get("103").asInt)
    }

    @Test
    fun aResultThatDidNotComeStillLetsTheScreenBeLeft() {
        // With the backend stopped, no result can load. The first screen leaves through
        // text_answer_wabcgebg; the second waits for linear_no_internet and leaves through its
        // title bar's first child.
        Backend.stop()
        val intent = Intent(RuntimeEnvironment.getApplication(), QuestionAnswerActivity::class.java)
            .putExtra("practice_id", "1").putExtra("time", 30).putExtra("type", 1)
        val exit = Robolectric.buildActivity(QuestionAnswerActivity::class.java, intent).setup().get()
        exit.findViewById<View>(R.id.text_answer_wabcgebg).performClick()
        assertTrue(exit.isFinishing)
        val back = Robolectric.buildActivity(QuestionAnswerActivity::class.java, intent).setup().get()
        Backend.waitFor("the failed request") { back.findViewById<View>(R.id.linear_no_internet).visibility == View.VISIBLE }
        back.findViewById<ViewGroup>(R.id.titleBar).getChildAt(0).performClick()
        assertTrue(back.isFinishing)
    }

    @Test
    fun anEmptyAnswerIsNotSentAndLeavingDropsThePractice() {
        val qa = open()
        // The empty answer is refused with a toast. onBackPressed then brings up a dialog, and
        // text_dialog_sure confirms leaving.
        qa.findViewById<View>(R.id.btn_question_next).performClick()
        assertEquals("请先完成作答", ShadowToast.getTextOfLatestToast())
        qa.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.text_dialog_sure).performClick()
        Backend.settle()
        assertTrue(qa.isFinishing)
        // After leaving, the server holds no practice record at all.
        assertEquals(0, Backend.server.db("topics").getAsJsonObject("practices").size())
    }
}
