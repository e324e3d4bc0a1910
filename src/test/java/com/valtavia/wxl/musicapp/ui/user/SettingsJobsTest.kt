/*
 * Tests for SettingActivity opened from the user tab. They cover cache sizes and clearing, a
 * mobile-data switch stored through Share, a support call gated on CALL_PHONE, entries that start
 * other screens, and logout and account deletion against the backend. confirm() taps an entry and
 * answers its AlertDialog, returning the dialog's message so callers can tell which dialog
 * appeared. opens() taps an entry and returns the Intent it started. Login helpers from the login
 * package show that a deleted account's number can no longer sign in.
 */
package com.valtavia.wxl.musicapp.ui.user

import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.view.View
import com.valtavia.wxl.musicapp.Backend
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Share
import com.valtavia.wxl.musicapp.download.Constant
import com.valtavia.wxl.musicapp.ui.login.BangPhoneActivity
import com.valtavia.wxl.musicapp.ui.login.ChangeActivity
import com.valtavia.wxl.musicapp.ui.login.CodeActivity
import com.valtavia.wxl.musicapp.ui.login.PHONE
import com.valtavia.wxl.musicapp.ui.login.passwordLogin
import com.valtavia.wxl.musicapp.ui.login.sees
import com.valtavia.wxl.musicapp.ui.login.session
import com.valtavia.wxl.musicapp.ui.login.started
import com.valtavia.wxl.musicapp.ui.login.WebViewActivity
import com.valtavia.wxl.musicapp.ui.user.activity.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SettingsJobsTest {
    @Before
    fun setUp() {
        Backend.start()
        Backend.login(1)
    }

    private fun settings() = userTab().open(R.id.relative_user_setting, SettingActivity::class.java)

    /** Taps [id] and answers the confirm dialog it shows with [button]; returns the dialog's message. */
    private fun SettingActivity.confirm(id: Int, button: Int = DialogInterface.BUTTON_POSITIVE): String {
        findViewById<View>(id).performClick()
        // Only the latest AlertDialog is looked at, so the tap on id must be what raised it.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        dialog.getButton(button).performClick()
        // A button click dismisses the dialog through a posted message, so the main looper is
        // idled before isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)
        return shadowOf(dialog).message.toString()
    }

    private fun SettingActivity.opens(id: Int): Intent {
        findViewById<View>(id).performClick()
        // nextStartedActivity pops the intent and gives null if the tap started nothing.
        return shadowOf(this).nextStartedActivity
    }

    @Test
    fun cachesShowTheirSizeAndClear() {
        // 2048 bytes are shown as 2048 / 1024 = "2.00KB".
        val video = File(Constant.FILE_PATH, "lesson1001.mp4").apply { writeBytes(ByteArray(2048)) }
        // A 1024-byte file in the app's cache directory makes the other-cache size nonzero.
        File(RuntimeEnvironment.getApplication().cacheDir, "part").writeBytes(ByteArray(1024))
        val settings = settings()
        assertEquals("2.00KB", settings.text(R.id.text_shiping))
        assertNotEquals("0B", settings.text(R.id.text_other))
        // Clearing needs no settle: the size reads "0B" and the video file is gone right after the
        // tap.
        settings.findViewById<View>(R.id.relative_shiping).performClick()
        assertEquals("0B", settings.text(R.id.text_shiping))
        assertFalse(video.exists())
        settings.findViewById<View>(R.id.relative_setting_other).performClick()
        assertEquals("0B", settings.text(R.id.text_other))
    }

    @Test
    fun mobileDataDownloadsSwitchIsStoredForTheStudyScreens() {
        val settings = settings()
        settings.findViewById<View>(R.id.image_select).performClick()
        // The switch stores "1" when on and an empty string when off.
        assertEquals("1", Share.getGoods(settings))
        settings.findViewById<View>(R.id.image_select).performClick()
        assertEquals("", Share.getGoods(settings))
    }

    @Test
    fun supportIsCalledOnlyWithTheCallPermission() {
        val settings = settings()
        assertEquals("4008001234", settings.text(R.id.text_setting_mobile))
        settings.findViewById<View>(R.id.relative_setting_kefu).performClick()
        val asked = shadowOf(settings).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CALL_PHONE), asked.requestedPermissions.toList())
        // The result is delivered by calling onRequestPermissionsResult directly with the recorded
        // request code; a denial must raise no dialog.
        settings.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertNull(ShadowAlertDialog.getLatestAlertDialog())

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE)
        // Once CALL_PHONE is granted, the same tap asks for confirmation, and the positive answer
        // starts ACTION_CALL to the shown number.
        assertEquals("是否拨打电话?", settings.confirm(R.id.relative_setting_kefu))
        val call = shadowOf(settings).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, call.action)
        assertEquals("tel:4008001234", call.dataString)
    }

    @Test
    fun agreementsAndAccountEntriesOpenTheirScreens() {
        val settings = settings()
        // Both agreement entries pass their kind as a string type extra: "1" here, and "2" for the
        // privacy page in WebViewActivity.
        assertEquals("1", settings.opens(R.id.relative_setting_fu).getStringExtra("type"))
        val privacy = settings.opens(R.id.relative_setting_yin)
        assertEquals(WebViewActivity::class.java.name, privacy.component!!.className)
        assertEquals("2", privacy.getStringExtra("type"))
        assertEquals(ChangeActivity::class.java.name, settings.opens(R.id.relative_change_pwd).component!!.className)
        assertEquals(BangPhoneActivity::class.java.name, settings.opens(R.id.relative_bang_phone).component!!.className)
        assertEquals("确定退出当前账户？", settings.confirm(R.id.btn_loginout))
        // The logout request is answered during the settle; only then is CodeActivity started.
        Backend.settle()
        assertEquals(CodeActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
    }

    @Test
    fun logoutAnsweredWithAnErrorPageKeepsTheSession() {
        val settings = settings()
        val token = Share.getToken(settings)
        // The logout reply becomes the error page the test is named for. Once the latest dialog
        // closes, the token must be unchanged and no screen started.
        Backend.answer()
        settings.confirm(R.id.btn_loginout)
        Backend.waitFor("the reply") { !ShadowDialog.getLatestDialog().isShowing }
        assertEquals(token, Share.getToken(settings))
        assertNull(shadowOf(settings).nextStartedActivity)
    }

    @Test
    fun u12AccountDeletionEndsTheSessionAndFreesTheNumber() {
        val settings = settings()
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.relative_zhuxiao).visibility)
        val token = Share.getToken(settings)
        // The negative answer leaves everything in place: nothing is started and the server
        // session stays active.
        settings.confirm(R.id.relative_zhuxiao, DialogInterface.BUTTON_NEGATIVE)
        Backend.settle()
        assertNull(shadowOf(settings).nextStartedActivity)
        assertTrue(session(token).get("active").asBoolean)

        assertEquals("是否注销当前账号？", settings.confirm(R.id.relative_zhuxiao))
        // The positive answer starts CodeActivity, clears the stored token to "", and marks the
        // session inactive. Signing in with PHONE then gets the not-registered message.
        assertEquals(CodeActivity::class.java.name, settings.started().component!!.className)
        assertEquals("", Share.getToken(settings))
        assertFalse(session(token).get("active").asBoolean)
        passwordLogin(PHONE, "123456").sees("该手机号未注册")
    }
}
