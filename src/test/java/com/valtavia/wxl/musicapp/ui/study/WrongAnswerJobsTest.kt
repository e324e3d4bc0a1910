/*
 * Tests uid 1's wrong-answer book, seeded with topics 101 and 105 and with a stored wrong answer
 * "3" for 101. Most tests go through open(), which opens ErrorListActivity for catalog 1001 and
 * then the ErrorActivity its first row starts. From there a topic is answered again, the next one
 * is answered through the chooser and removed, or an error report with a picture is sent through
 * ErrorUpActivity. Other tests stop Backend to check that a failed report can be resent, and that
 * ErrorFragment's pull-to-refresh ends and shows a retry panel when nothing replies.
 */
package com.valtavia.wxl.musicapp.ui.study

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.valtavia.wxl.musicapp.Backend
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.rows
import com.valtavia.wxl.musicapp.text
import com.valtavia.wxl.musicapp.ui.main.activity.ErrorListActivity
import com.valtavia.wxl.musicapp.ui.study.activity.ErrorActivity
import com.valtavia.wxl.musicapp.ui.study.activity.ErrorUpActivity
import com.valtavia.wxl.musicapp.ui.study.activity.UpSuccessActivity
import com.valtavia.wxl.musicapp.ui.study.fragment.ErrorFragment
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** S6 the wrong-answer book: a topic with my answer and the right one, answered again, stepped through, taken out; S7 an error report. */
@RunWith(RobolectricTestRunner::class)
class WrongAnswerJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Backend.start()
        Backend.login(1)
        val study = Backend.server.db("study")
        // The book holds 101 then 105, so row 0 opens 101 and the next-topic button leads to 105.
        study.getAsJsonObject("wrong").add("1", JsonParser.parseString("[101, 105]"))
        // Status 2 is also what the singing test expects the server to store for a failing score.
        Backend.server.db("topics").getAsJsonObject("last").add("1", JsonParser.parseString("""{"101": [{"answer": "3", "status": 2}]}"""))
    }

    /** As the practice result's "错题" opens the book; its first row tapped. */
    private fun open(): ErrorActivity {
        val intent = Intent(app, ErrorListActivity::class.java).putExtra("course_id", "1").putExtra("catalog_id", "1001")
        val book = Robolectric.buildActivity(ErrorListActivity::class.java, intent).setup().get()
        // Both seeded topics must be listed before row 0 is tapped.
        Backend.waitFor("the book") { book.collectList.size == 2 }
        rows(book.findViewById(R.id.recycler_coupon))[0].performClick()
        // The ErrorActivity is built from the intent the row click started, with the extras
        // ErrorListActivity put there.
        val ea = Robolectric.buildActivity(ErrorActivity::class.java, shadowOf(book).nextStartedActivity).setup().get()
        Backend.waitFor("the topic") { ea.info_2 != null }
        return ea
    }

    @Test
    fun aWrongTopicShowsMyAnswerAndTheRightOneAndIsAnsweredAgain() {
        val ea = open()
        assertEquals("4/4拍的每一小节有几拍？", text(ea.window.decorView, R.id.text_question))
        assertEquals(View.VISIBLE, ea.findViewById<View>(R.id.linear_error_all).visibility)
        // The answer list shows the stored "3", and the right answer appears beside it.
        assertEquals("3", text(rows(ea.findViewById(R.id.recycler_answer))[0], R.id.edit_question))
        assertEquals("正确答案：4", text(ea.window.decorView, R.id.text_answer))
        // 101 is first in the book, so there is no previous-topic button.
        assertEquals(View.GONE, ea.findViewById<View>(R.id.btn_question_up_question).visibility)

        ea.findViewById<View>(R.id.btn_question_next).performClick()
        // With nothing typed, next only gives this prompt.
        assertEquals("请先完成作答", ShadowToast.getTextOfLatestToast())
        rows(ea.findViewById(R.id.recycler_question))[0].findViewById<EditText>(R.id.edit_question).setText("4")
        ea.findViewById<View>(R.id.btn_question_next).performClick()
        Backend.waitFor("the answer") { ShadowToast.getTextOfLatestToast() == "回答正确" }
        // After answering, the answer list shows the new "4" in place of the stored "3".
        assertEquals("4", text(rows(ea.findViewById(R.id.recycler_answer))[0], R.id.edit_question))
    }

    @Test
    fun theNextTopicIsOrderedInTheChooserAndTakenOutOfTheBook() {
        val ea = open()
        ea.findViewById<View>(R.id.btn_question_next_question).performClick()
        Backend.waitFor("topic 105") { ea.info_2!!.id == 105 }
        assertEquals(View.VISIBLE, ea.findViewById<View>(R.id.btn_question_up_question).visibility)
        // 105 has no stored answer, so the answer panel stays hidden.
        assertEquals(View.GONE, ea.findViewById<View>(R.id.linear_error_all).visibility)
        ea.findViewById<View>(R.id.text_question_zu).performClick()
        val chooser = ea.popupWindow!!.contentView
        // Three names are tapped, text_zu_up is pressed, and then 四分音符 and 八分音符 are tapped; the
        // resulting choice must be graded correct.
        for (name in listOf("全音符", "二分音符", "八分音符")) {
            rows(chooser.findViewById(R.id.recycler_zu)).first { text(it, R.id.text_name) == name }.performClick()
        }
        chooser.findViewById<View>(R.id.text_zu_up).performClick()
        rows(chooser.findViewById(R.id.recycler_zu)).first { text(it, R.id.text_name) == "四分音符" }.performClick()
        rows(chooser.findViewById(R.id.recycler_zu)).first { text(it, R.id.text_name) == "八分音符" }.performClick()
        chooser.findViewById<View>(R.id.text_zu_sure).performClick()
        ea.findViewById<View>(R.id.btn_question_next).performClick()
        Backend.waitFor("the answer") { ShadowToast.getTextOfLatestToast() == "回答正确" }

        ea.findViewById<View>(R.id.text_right).performClick()
        Backend.waitFor("the removal") { ea.isFinishing }
        // Taking the topic out finishes the screen and leaves only 101 in uid 1's list on the
        // server.
        assertEquals(JsonParser.parseString("[101]"), Backend.server.db("study").getAsJsonObject("wrong").get("1"))
    }

    @Test
    fun anErrorReportWithAPictureIsSentAndThanked() {
        val ea = open()
        ea.findViewById<View>(R.id.text_error_up).performClick()
        val up = Robolectric.buildActivity(ErrorUpActivity::class.java, shadowOf(ea).nextStartedActivity).setup().get()
        // Tapping text2 makes the report's type "2", as checked on the server below.
        up.findViewById<View>(R.id.text2).performClick()
        up.findViewById<EditText>(R.id.edit_content).setText("答案应为4拍")
        val picture = File(app.cacheDir, "shot.png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        val media = LocalMedia().apply { compressPath = picture.path }
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        up.findViewById<View>(R.id.image_add).performClick()
        // Answers the picker's request as if the three-byte file had been picked, passing it under
        // PictureConfig.EXTRA_RESULT_SELECTION.
        shadowOf(up).receiveResult(shadowOf(up).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, arrayListOf(media)))
        // The picture is uploaded before the submit; icon is set once the upload replies.
        Backend.waitFor("the upload") { up.icon != "" }
        up.findViewById<View>(R.id.btn_submit).performClick()
        Backend.waitFor("the report") { up.isFinishing }
        assertEquals(UpSuccessActivity::class.java.name, shadowOf(up).nextStartedActivity.component!!.className)
        val report = Backend.server.db("topics").getAsJsonArray("reports")[0].asJsonObject
        assertEquals(listOf("101", "2", "答案应为4拍"), listOf("topic_id", "type", "content").map { report.get(it).asString })
        // The last segment of icon_path names the stored upload, whose bytes must be the
        // picture's.
        val name = report.get("icon_path").asString.substringAfterLast('/')
        assertTrue(Backend.server.file(name).contentEquals(byteArrayOf(1, 2, 3)))
    }

    @Test
    fun aTopicWithoutAWrittenStemIsListedAndOpens() {
        val lesson = Backend.server.db("topics").getAsJsonObject("topics").getAsJsonArray("1001")
        // Giving 105 an empty title array makes a topic without a written stem; it must still
        // open, with an empty question text.
        lesson.map { it.asJsonObject }.first { it.get("id").asInt == 105 }.add("title", JsonArray())
        val ea = open()
        ea.findViewById<View>(R.id.btn_question_next_question).performClick()
        Backend.waitFor("topic 105") { ea.info_2!!.id == 105 }
        assertEquals("", text(ea.window.decorView, R.id.text_question))
    }

    @Test
    fun aReportThatGetsNoReplyCanBeSentAgain() {
        val intent = Intent(app, ErrorUpActivity::class.java).putExtra("topic_id", "101")
        val up = Robolectric.buildActivity(ErrorUpActivity::class.java, intent).setup().get()
        up.findViewById<EditText>(R.id.edit_content).setText("答案应为4拍")
        // With Backend stopped, the submit gets no reply; the button must become clickable again
        // so that a second submit, after restart and login, goes through.
        Backend.stop()
        up.findViewById<View>(R.id.btn_submit).performClick()
        Backend.waitFor("提交 usable again") { up.findViewById<View>(R.id.btn_submit).isClickable }
        Backend.start()
        Backend.login(1)
        up.findViewById<View>(R.id.btn_submit).performClick()
        Backend.waitFor("the report") { up.isFinishing }
    }

    /** ErrorFragment, the book as a pager's tab: a pull with no reply ends and offers the retry panel. */
    @Test
    fun aPullWithNoReplyEndsAndOffersARetry() {
        val host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val tab = ErrorFragment()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, tab).commitNow()
        // Marks the fragment as the page in view, as a pager would.
        tab.userVisibleHint = true
        Backend.waitFor("the book") { tab.requireView().findViewById<RecyclerView>(R.id.recycler_message).adapter?.itemCount == 2 }
        Backend.stop()
        val refresh = tab.requireView().findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // autoRefresh returns true when a refresh begins; that refresh then fails because Backend
        // is stopped.
        assertTrue(refresh.autoRefresh())
        Backend.waitFor("the retry panel") { tab.requireView().findViewById<View>(R.id.linear_no_internet).isShown }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        // After two seconds of main-looper time, the refresh layout is back at None, so the pull
        // has ended.
        assertEquals(RefreshState.None, refresh.state)
    }
}
