/*
 * Tests for the three pages of MessageActivity: system messages, replies to my review, and likes
 * of my review. messages(tab) opens the screen from the user tab, selects a TabLayout tab,
 * settles, and returns that page's view from fragmengList. Rows are read through the row and rows
 * helpers, which scroll each row into view first. One test toggles a like and checks the server's
 * JSON before opening CommentDetailActivity. Another test destroys the screen while a reply is
 * still pending.
 */
package com.valtavia.wxl.musicapp.ui.user

import android.app.Activity
import android.view.View
import android.widget.ImageView
import com.google.android.material.tabs.TabLayout
import com.valtavia.wxl.musicapp.Backend
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.ui.main.activity.CommentDetailActivity
import com.valtavia.wxl.musicapp.ui.user.activity.MessageActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MessageJobsTest {
    @Before
    fun setUp() {
        Backend.start()
        Backend.login(1)
    }

    /** My messages, opened from the user tab, on the page the tab [tab] shows. */
    private fun messages(tab: Int): Pair<MessageActivity, View> {
        val messages = userTab().open(R.id.relative_message, MessageActivity::class.java)
        // The tab is selected before settling so that the page's request is answered within the
        // settle; the same index picks both the TabLayout tab and the fragmengList entry.
        messages.findViewById<TabLayout>(R.id.order_tab_layout).getTabAt(tab)!!.select()
        Backend.settle()
        // requireView throws IllegalStateException if that page's fragment has no view yet.
        return messages to messages.fragmengList[tab].requireView()
    }

    /**
     * Row 0 of the message list, fetched again after each tap so that a rebound row is never held
     * stale.
     */
    private fun View.first() = row(R.id.recycler_message, 0)

    @Test
    fun systemMessages() {
        val (_, page) = messages(0)
        assertEquals(listOf("新课上线", "欢迎加入音乐课堂"), page.rows(R.id.recycler_message, R.id.text_message_title))
    }

    @Test
    fun repliesToMyReviewOpenItAndTheirLikeToggles() {
        val (messages, page) = messages(1)
        assertEquals(listOf("加油，坚持练习！"), page.rows(R.id.recycler_message, R.id.text_comment_content))
        assertEquals("琴童妈妈", page.first().text(R.id.text_user_name))
        // The likes array of this comment record is read after each tap: the first tap should make
        // it [1], the second tap should make it [] again.
        val reply = Backend.server.db("courses").getAsJsonArray("comments")[6].asJsonObject
        page.first().findViewById<View>(R.id.image_zan).performClick()
        Backend.settle()
        assertEquals("[1]", reply.getAsJsonArray("likes").toString())
        // createdFromResId is the drawable resource the icon was last set from, so this checks the
        // liked icon.
        assertEquals(R.drawable.msg_zan_orange, shadowOf(page.first().findViewById<ImageView>(R.id.image_zan).drawable).createdFromResId)
        page.first().findViewById<View>(R.id.image_zan).performClick()
        Backend.settle()
        assertEquals("[]", reply.getAsJsonArray("likes").toString())

        page.first().performClick()
        val detail = opened(messages, CommentDetailActivity::class.java)
        // getIntExtra falls back to 0, so a missing extra would fail here rather than pass.
        assertEquals(6, detail.intent.getIntExtra("comment_id", 0))
        Backend.settle()
        assertEquals("第一次弹出完整的小曲，很开心！", detail.text(R.id.text_comment_content))
    }

    @Test
    fun leavingBeforeTheListsArrive() {
        val tab = userTab()
        tab.findViewById<View>(R.id.relative_message).performClick()
        // The screen is built by hand from the intent the tap started, so the controller can drive
        // its lifecycle.
        val screen = Robolectric.buildActivity(MessageActivity::class.java, shadowOf(tab.context as Activity).nextStartedActivity).setup()
        screen.get().findViewById<TabLayout>(R.id.order_tab_layout).getTabAt(1)!!.select()
        screen.pause().stop().destroy()  // back, before the replies
        // The pending reply now reaches a destroyed screen; the test passes as long as nothing
        // throws.
        Backend.settle()
    }

    @Test
    fun likesOfMyReview() {
        val (_, page) = messages(2)
        assertEquals(listOf("小提琴爱好者"), page.rows(R.id.recycler_message, R.id.text_user_name))
        // The label's three leading spaces are part of the expected text.
        assertEquals("   赞了你：", page.first().text(R.id.text_comment_type))
        assertEquals("第一次弹出完整的小曲，很开心！", page.first().text(R.id.text_comment_content))
    }
}
