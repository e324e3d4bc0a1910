/*
 * Robolectric tests for the invite screen opened from the user tab. Each test starts the backend,
 * logs in user 1, opens InviteActivity and settles before reading any views. One test checks the
 * two counters and walks the share panel through its three targets. The other test opens
 * InviteGuiActivity from two entries and compares the names listed by each.
 */
package com.valtavia.wxl.musicapp.ui.user

import android.view.View
import android.widget.TextView
import com.valtavia.wxl.musicapp.Backend
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Share
import com.valtavia.wxl.musicapp.ui.user.activity.InviteActivity
import com.valtavia.wxl.musicapp.ui.user.activity.InviteGuiActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class InviteJobsTest {
    @Before
    fun setUp() {
        Backend.start()
        Backend.login(1)
    }

    /**
     * Backend.settle lets the counts arrive after setup; reading them before that would find the
     * views not yet filled.
     */
    private fun invite(): InviteActivity {
        val invite = userTab().open(R.id.relative_user_share, InviteActivity::class.java)
        Backend.settle()
        return invite
    }

    /** Opens the share panel and taps [target]. */
    private fun share(invite: InviteActivity, target: String) {
        // The panel is the latest PopupWindow the application shadow recorded, so this tap must
        // come right before the lookup.
        invite.findViewById<View>(R.id.text_share).performClick()
        val pop = shadowOf(RuntimeEnvironment.getApplication()).latestPopupWindow
        // all() walks the whole content tree, so a target is found at any depth; first throws
        // NoSuchElementException if no TextView carries the text.
        pop.contentView.all().filterIsInstance<TextView>().first { it.text == target }.performClick()
        // Each tap on a target is expected to close the panel.
        assertFalse(pop.isShowing)
    }

    @Test
    fun inviteShowsTheCountsAndSharesTheLink() {
        val invite = invite()
        // The seeded backend gives 3 and 2 for these two counters.
        assertEquals("3", invite.text(R.id.text_all_count))
        assertEquals("2", invite.text(R.id.text_ok_count))
        // no WeChat here (its screens do not resolve): the app has no "install WeChat" branch, the SDK's
        // request finds no WeChat to open and nothing happens
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        share(invite, "微信")
        share(invite, "朋友圈")
        assertEquals(1, Share.getShareOrLogin(invite))
        // Neither share tap started a screen, so the test also expects nothing to be pending here.
        assertNull(shadowOf(invite).nextStartedActivity)
        share(invite, "QQ")
        assertEquals("取消分享", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun invitedPeopleByType() {
        val invite = invite()
        val done = invite.open(R.id.text_huode_yuan, InviteGuiActivity::class.java)
        Backend.settle()
        // Both entries open the same activity, but text_huode_yuan lists two names and
        // text_share_ren lists all three.
        assertEquals(listOf("小林", "阿乐"), done.rows(R.id.recycler_coupon, R.id.text_invite_name))
        val all = invite.open(R.id.text_share_ren, InviteGuiActivity::class.java)
        Backend.settle()
        assertEquals(listOf("小林", "阿乐", "星星"), all.rows(R.id.recycler_coupon, R.id.text_invite_name))
    }
}
