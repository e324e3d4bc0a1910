/*
 * Drives the comment tab of CourseDetailActivity (the CommentFragment) and CommentDetailActivity
 * under Robolectric against the Backend server. Each test checks both what the rows show and what
 * is stored in the "courses" db's comments array. setUp starts the server and logs in as user 1
 * before every test, then open() builds a course's detail, selects its third tab and waits for the
 * first page. The tests tap views, wait through Backend.waitFor until the screen shows the
 * outcome, then read the stored JSON through comments() and likes(). open() sets the shared
 * detail, tab and list fields, so it has to run before anything reads them.
 */
package com.valtavia.wxl.musicapp.ui.main

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RatingBar
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.valtavia.wxl.musicapp.Backend
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.row
import com.valtavia.wxl.musicapp.text
import com.valtavia.wxl.musicapp.ui.main.activity.CommentDetailActivity
import com.valtavia.wxl.musicapp.ui.main.activity.CourseDetailActivity
import com.valtavia.wxl.musicapp.ui.main.fragment.CommentFragment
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/** The review jobs M7–M12 on a course's "评价" tab and a review's detail. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h800dp")
class ReviewJobsTest {
    /**
     * Set anew by every open() call; being lateinit, reading one before open() throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var detail: CourseDetailActivity
    private lateinit var tab: View
    private lateinit var list: RecyclerView

    @Before
    fun setUp() {
        // Runs before every test, so each test posts as user 1: m8 and m9 expect uid 1 on stored
        // comments, and m10 looks for 1 in a like list.
        Backend.start()
        Backend.login(1)
    }

    @Test
    fun m7ReviewsShowNewestFirstWithTheAddPromptAndTheNextPage() {
        open(1)
        // Course 1 starts with the add prompt (linear_comment_not) visible, while m8 waits for
        // linear_comment_yes to appear once a comment is posted.
        assertEquals(View.VISIBLE, tab.findViewById<View>(R.id.linear_comment_not).visibility)
        assertEquals("后面的章节要会员，有点可惜。", text(row(list, 0), R.id.text_comment_content))
        assertEquals("小提琴爱好者", text(row(list, 1), R.id.text_comment_name))
        assertEquals("1", text(row(list, 1), R.id.text_comment_zan))
        // Before loading more, the test reads only rows 0 and 1; the next page has arrived once
        // the adapter holds exactly three rows, and row 2 then shows a reply count of 2.
        tab.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
        Backend.waitFor("the next page") { list.adapter!!.itemCount == 3 }
        assertEquals("2", text(row(list, 2), R.id.text_comment_replay))
    }

    @Test
    fun m8AReviewNeedsAStarThenShowsWithTheRatingSummary() {
        open(1)
        tab.findViewById<View>(R.id.text_comment).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        // With a zero rating, submitting only shows a toast and the dialog stays open; the same
        // dialog instance is then filled in again and submitted.
        dialog.findViewById<RatingBar>(R.id.rb).rating = 0f
        dialog.findViewById<View>(R.id.text_find_submit1).performClick()
        assertEquals("最少评价一颗星", ShadowToast.getTextOfLatestToast())
        assertTrue(dialog.isShowing)

        dialog.findViewById<RatingBar>(R.id.rb).rating = 4f
        dialog.findViewById<EditText>(R.id.edit_find_comment1).setText("循序渐进，很适合入门。")
        dialog.findViewById<View>(R.id.text_find_submit1).performClick()
        // The summary block becomes visible only after the post succeeds, and text_comment_total
        // then shows 4.0 for the single four-star rating.
        Backend.waitFor("the summary") { tab.findViewById<View>(R.id.linear_comment_yes).visibility == View.VISIBLE }
        assertEquals("评价成功", ShadowToast.getTextOfLatestToast())
        assertEquals("4.0", text(tab, R.id.text_comment_total))
        assertEquals("循序渐进，很适合入门。", text(row(list, 0), R.id.text_comment_content))
        // The new comment becomes row 0, and its delete icon shows because user 1 wrote it.
        assertEquals(View.VISIBLE, row(list, 0).findViewById<View>(R.id.image_comment_delete).visibility)
        // The new entry sits at the end of the stored array with pid 0, while m9's reply under row
        // 0 is stored with pid 3.
        val mine = comments().last()
        assertEquals(listOf(1, 4, 0), listOf("uid", "stars", "pid").map { mine.get(it).asInt })
    }

    @Test
    fun m9AReplyGoesUnderTheReview() {
        open(1)
        // Tapping a row's reply count opens the same input dialog that the add prompt opens;
        // submitting it stores a reply rather than a new top-level comment.
        row(list, 0).findViewById<View>(R.id.text_comment_replay).performClick()
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.edit_find_comment1).setText("我也这么觉得")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.text_find_submit1).performClick()
        Backend.waitFor("the reply count") { text(row(list, 0), R.id.text_comment_replay) == "1" }
        assertEquals("回复成功", ShadowToast.getTextOfLatestToast())
        val reply = comments().last()
        assertEquals(listOf(3, 1), listOf("pid", "uid").map { reply.get(it).asInt })
        assertEquals("我也这么觉得", reply.get("content").asString)
    }

    @Test
    fun m10ALikeIsTakenBackAndGivenAgain() {
        open(1)
        // Row 1 starts at one like (see m7), and user 1 is the one who gave it. So the first tap
        // takes the like back, and a second tap gives it again.
        val zan = row(list, 1).findViewById<View>(R.id.linear_comment_zan)
        zan.performClick()
        Backend.waitFor("the unlike") { text(row(list, 1), R.id.text_comment_zan) == "0" }
        assertFalse(likes(2).contains(1))
        // The row is looked up afresh instead of reusing zan, so the click lands on whatever view
        // row 1 holds after the count changed.
        row(list, 1).findViewById<View>(R.id.linear_comment_zan).performClick()
        Backend.waitFor("the like") { text(row(list, 1), R.id.text_comment_zan) == "1" }
        assertTrue(likes(2).contains(1))
    }

    @Test
    fun m11DeletingMyReviewAsksFirst() {
        // On course 2, user 1's own comment is row 0. Deleting it first shows an AlertDialog, and
        // only its positive button goes on to delete.
        open(2)
        row(list, 0).findViewById<View>(R.id.image_comment_delete).performClick()
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("是否删除该评论？", shadowOf(confirm).message)
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Backend.waitFor("the row to go") { list.adapter!!.itemCount == 0 }
        // The check covers every stored entry with course_id 2, not just the deleted row's entry.
        assertTrue(comments().none { it.get("course_id").asInt == 2 })
    }

    @Test
    fun m12AReviewsDetailShowsItsRepliesTakesMineAndDeletesIt() {
        open(2)
        row(list, 0).performClick()
        // Robolectric only records started intents and launches nothing, so the test builds
        // CommentDetailActivity itself from the recorded intent.
        val next = shadowOf(detail).nextStartedActivity
        assertEquals(CommentDetailActivity::class.java.name, next.component!!.className)
        val comment = Robolectric.buildActivity(CommentDetailActivity::class.java, next).setup().get()
        val replies = comment.findViewById<RecyclerView>(R.id.recycler_message)
        Backend.waitFor("the replies") { replies.adapter!!.itemCount == 1 }
        assertEquals("第一次弹出完整的小曲，很开心！", text(comment.window.decorView, R.id.text_comment_content))
        assertEquals("共1条回复", text(comment.window.decorView, R.id.text_comment_num))
        assertEquals("回复了  小音", text(row(replies, 0), R.id.text_replay_name))
        // The delete icon is hidden on the existing reply and shows on the reply user 1 posts
        // below.
        assertEquals(View.GONE, row(replies, 0).findViewById<View>(R.id.image_comment_delete).visibility)

        comment.findViewById<View>(R.id.text_comment_replay).performClick()
        ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.edit_find_comment1).setText("谢谢鼓励")
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.text_find_submit1).performClick()
        Backend.waitFor("my reply") { replies.adapter!!.itemCount == 2 }
        assertEquals(View.VISIBLE, row(replies, 1).findViewById<View>(R.id.image_comment_delete).visibility)
        // Unlike deleting a comment in m11, deleting a reply here has no confirmation step: one
        // tap removes it and shows a toast.
        row(replies, 1).findViewById<View>(R.id.image_comment_delete).performClick()
        Backend.waitFor("my reply to go") { replies.adapter!!.itemCount == 1 }
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
        // Once the new reply is deleted, only the entry with id 7 is left under pid 6, so the
        // earlier reply survives.
        assertEquals(listOf(7), comments().filter { it.get("pid").asInt == 6 }.map { it.get("id").asInt })
    }

    @Test
    fun anEmptyReplyEndsTheLoadMore() {
        open(1)
        val refresh = tab.findViewById<SmartRefreshLayout>(R.id.refreshLayout)
        // Stopping the server before loading more makes the next-page request fail; autoLoadMore()
        // returning true only shows that a load was started.
        Backend.stop()
        assertTrue(refresh.autoLoadMore())
        Backend.waitFor("the no-network view") { tab.findViewById<View>(R.id.linear_no_internet).visibility == View.VISIBLE }
        // Moves the main looper's clock on two seconds so that delayed callbacks on the refresh
        // layout run before its state is read. State None means the load-more has ended and is no
        // longer loading.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertEquals(RefreshState.None, refresh.state)
    }

    /** Course [id]'s detail on its "评价" tab, the first page of reviews shown. */
    private fun open(id: Int) {
        val intent = Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity::class.java).putExtra("course_id", id)
        detail = Robolectric.buildActivity(CourseDetailActivity::class.java, intent).setup().get()
        // getTabAt(2) is the third tab; the !! fails the test if the layout holds fewer tabs.
        detail.findViewById<TabLayout>(R.id.order_tab_layout).getTabAt(2)!!.select()
        // requireView() throws if the CommentFragment has no view yet; first() throws if no such
        // fragment was added.
        tab = detail.supportFragmentManager.fragments.first { it is CommentFragment }.requireView()
        list = tab.findViewById(R.id.recycler_course)
        // The adapter may not be set yet, so a null adapter counts as zero rows until the first
        // page shows.
        Backend.waitFor("the reviews") { (list.adapter?.itemCount ?: 0) > 0 }
        Backend.settle()
    }

    /**
     * Reads the server's comments array on every call, so it reflects whatever the app has written
     * by then.
     */
    private fun comments(): List<JsonObject> = Backend.server.db("courses").getAsJsonArray("comments").map { it.asJsonObject }

    /**
     * first() throws NoSuchElementException when no comment has that id.
     */
    private fun likes(id: Int): List<Int> = comments().first { it.get("id").asInt == id }.getAsJsonArray("likes").map { it.asInt }
}
