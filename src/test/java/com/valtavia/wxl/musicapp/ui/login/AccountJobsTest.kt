/*
 * Robolectric tests of the account jobs reached from SettingActivity: changing the password,
 * rebinding the phone in two SMS steps, logging out, and being sent back to the launcher when a
 * newer login ends the session. Each test starts from a reseeded Backend, user 1 signed in with a
 * token saved in Share, the consent flag set and SettingActivity open. The screens are driven
 * through the helpers in LoginJobsTest.kt, and the tests check both what the app shows or starts
 * and what the server's users database records.
 */
package com.valtavia.wxl.musicapp.ui.login

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.widget.Button
import android.widget.EditText
import com.valtavia.wxl.musicapp.Backend
import com.valtavia.wxl.musicapp.MainActivity
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Share
import com.valtavia.wxl.musicapp.ui.user.activity.SettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AccountJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var settings: SettingActivity

    @Before
    fun setUp() {
        Backend.start()
        Backend.login(1)
        Share.saveLat(app, "111")
        settings = open(SettingActivity::class.java, Intent().putExtra("allow_logout_forever", false))
    }

    @Test
    fun l9ChangePasswordFromSettings() {
        settings.tap(R.id.relative_change_pwd)
        // Each next screen is built by hand from the intent the previous one started, since
        // Robolectric does not launch started activities itself.
        val change = open(ChangeActivity::class.java, settings.started())
        change.type(R.id.text_account, PHONE)
        // smsCode taps send and waits until the server stores a code under a key such as
        // "3:13800000001", then returns that code.
        change.type(R.id.text_code, change.smsCode("3", PHONE))
        change.type(R.id.text_pwd, "654321")
        change.tap(R.id.btn_login)
        change.sees("修改成功")
        assertEquals(LoginActivity::class.java.name, change.started().component!!.className)
        // A password change must end the local session, leaving the saved token empty.
        assertEquals("", Share.getToken(app))

        // The old password must now fail and the new one open the main screen, so the change
        // reached the server and not only the screen.
        passwordLogin(PHONE, "123456").sees("密码错误")
        passwordLogin(PHONE, "654321").opensMain()
    }

    @Test
    fun l10ChangeTheBoundPhoneInTwoSteps() {
        settings.tap(R.id.relative_bang_phone)
        val phone = open(BangPhoneActivity::class.java, settings.started())
        phone.type(R.id.text_account, PHONE)
        phone.type(R.id.text_code, phone.smsCode("8", PHONE))
        phone.tap(R.id.btn_login)
        // Step 2 swaps the form in place on the same activity; the button's new text and the
        // new-number hint mark the switch.
        Backend.waitFor("step 2") { phone.findViewById<Button>(R.id.btn_login).text == "确定" }
        assertEquals("请输入新手机号", phone.findViewById<EditText>(R.id.text_account).hint)

        phone.type(R.id.text_account, "13900000009")
        // The second code is requested with type "9" for the new number.
        phone.type(R.id.text_code, phone.smsCode("9", "13900000009"))
        phone.tap(R.id.btn_login)
        phone.sees("更换成功")
        assertEquals(LoginActivity::class.java.name, phone.started().component!!.className)
        assertEquals("", Share.getToken(app))
        // The server's record for user 1 must hold the new mobile.
        assertEquals("13900000009", user(1).get("mobile").asString)
    }

    @Test
    fun l11LogOutFromSettings() {
        val token = Share.getToken(app)
        settings.tap(R.id.btn_loginout)
        // The logout prompt is an android.app.AlertDialog, so its message and positive button are
        // reachable through the shadow and getButton.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("确定退出当前账户？", shadowOf(dialog).message)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertEquals(CodeActivity::class.java.name, settings.started().component!!.className)
        assertEquals("", Share.getToken(app))
        // The old token's session must be marked inactive on the server, not only forgotten
        // locally.
        assertFalse(session(token).get("active").asBoolean)
    }

    @Test
    fun l12ASessionEndedByANewerLoginRestartsAtTheLauncher() {
        // Signing user 1 in again on the server supersedes the token saved in setUp, so the next
        // request made with it is expected to be refused.
        Backend.server.signIn(1)
        val main = open(MainActivity::class.java)
        val restart = main.started()
        // The restart must target the manifest's launcher component, whichever activity that is.
        assertEquals(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component, restart.component)
        assertTrue(ShadowToast.showedToast("您的账号在其他地方登陆"))
        assertEquals("", Share.getToken(app))
    }

    @Test
    fun l12AScreenWhoseSessionEndedRestartsWithoutHandlingTheReplyItself() {
        settings.tap(R.id.relative_bang_phone)
        val phone = open(BangPhoneActivity::class.java, settings.started())
        phone.type(R.id.text_account, PHONE)
        phone.type(R.id.text_code, phone.smsCode("8", PHONE))
        Backend.server.signIn(1)
        // Counting toasts before the tap lets the test require exactly one new toast, so the
        // screen must not add its own message on top of the restart's.
        val toasts = ShadowToast.shownToastCount()
        phone.tap(R.id.btn_login)
        assertEquals(app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component, phone.started().component)
        assertEquals("您的账号在其他地方登陆", ShadowToast.getTextOfLatestToast())
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
    }
}
