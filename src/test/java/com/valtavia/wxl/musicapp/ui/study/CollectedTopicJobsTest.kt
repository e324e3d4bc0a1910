/*
 * Drives CollectionActivity over two collected topics, 101 and 103, with the in-process Backend
 * logged in as uid 1. Topic 101 is answered wrongly, and the session steps forward to 103. There
 * it fills 103's three parts through the pin list, answers correctly and uncollects the topic,
 * then steps back to 101. The screen and the server's collection list are checked along the way,
 * and each check that depends on a reply first waits for a visible change.
 */
package com.valtavia.wxl.musicapp.ui.study

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.google.gson.JsonParser
import com.valtavia.wxl.musicapp.Backend
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.rows
import com.valtavia.wxl.musicapp.text
import com.valtavia.wxl.musicapp.ui.study.activity.CollectionActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** S9 collected exercises (uid 1 has topics 101, 103 and 251 collected), opened as CollectionFragment's exercise tab opens them. */
@RunWith(RobolectricTestRunner::class)
class CollectedTopicJobsTest {
    @Before
    fun setUp() {
        Backend.start()
        Backend.login(1)
    }

    /**
     * Waits for the toast with this text, then resets toasts so the next call cannot match a toast
     * left by this step.
     */
    private fun answered(toast: String) {
        Backend.waitFor("the answer") { ShadowToast.getTextOfLatestToast() == toast }
        ShadowToast.reset()
    }

    @Test
    fun collectedTopicsAreAnsweredSteppedThroughAndUncollected() {
        // topic_id picks the topic shown first, arrayList is the JSON array of string ids that the
        // next and previous buttons walk, and position 0 is 101's index in that array.
        val intent = Intent(RuntimeEnvironment.getApplication(), CollectionActivity::class.java)
            .putExtra("topic_id", "101").putExtra("arrayList", """["101","103"]""").putExtra("position", 0)
        val ca = Robolectric.buildActivity(CollectionActivity::class.java, intent).setup().get()
        Backend.waitFor("topic 101") { ca.info_2 != null }
        assertEquals("已收藏", text(ca.window.decorView, R.id.text_right))
        assertEquals(View.GONE, ca.findViewById<View>(R.id.linear_error_all).visibility)
        // 5 is a wrong answer: when the session comes back to topic 101, its right answer is shown
        // as 4.
        rows(ca.findViewById(R.id.recycler_question))[0].findViewById<EditText>(R.id.edit_question).setText("5")
        ca.findViewById<View>(R.id.btn_question_next).performClick()
        answered("回答错误")
        assertEquals("5", text(rows(ca.findViewById(R.id.recycler_answer))[0], R.id.edit_question))

        ca.findViewById<View>(R.id.btn_question_next_question1).performClick()
        Backend.waitFor("topic 103") { ca.info_2!!.id == 103 }
        // 103 is the last id in arrayList, so the next-topic button is hidden.
        assertEquals(View.INVISIBLE, ca.findViewById<View>(R.id.btn_question_next_question1).visibility)
        // Each pair is a pin row to tap and the part the title must then ask for: row 0 leads to
        // part 2, row 1 to part 3, and row 2 leaves it at part 3; the pin button must also be
        // clickable again before the next tap.
        for ((i, next) in listOf(0 to 2, 1 to 3, 2 to 3)) {
            rows(ca.findViewById(R.id.recycler_pin))[i].performClick()
            Backend.waitFor("part $next") { ca.findViewById<View>(R.id.linear_pin_left).isClickable && text(ca.window.decorView, R.id.text_title_count) == "请输入第${next}部分" }
        }
        ca.findViewById<View>(R.id.btn_question_next1).performClick()
        answered("回答正确")
        ca.findViewById<View>(R.id.text_right).performClick()
        answered("取消收藏")
        assertEquals("收藏", text(ca.window.decorView, R.id.text_right))
        // Only 103 leaves uid 1's topic list; 101 and 251 stay, in order.
        assertEquals(JsonParser.parseString("[101, 251]"), Backend.server.db("study").getAsJsonObject("collections").getAsJsonObject("1").get("topic"))

        ca.findViewById<View>(R.id.btn_question_up_question1).performClick()
        Backend.waitFor("topic 101 again") { ca.info_2!!.id == 101 }
        // Back on 101, the answer panel and the right answer show, so the wrong answer given
        // earlier in the session was kept.
        assertEquals(View.VISIBLE, ca.findViewById<View>(R.id.linear_error_all).visibility)
        assertEquals("正确答案：4", text(ca.window.decorView, R.id.text_answer))
    }
}
