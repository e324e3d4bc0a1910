/*
 * Robolectric tests of the login jobs against the local Backend server, plus the small helpers
 * that these and the account tests share. The helpers build an activity by hand, type into and tap
 * views by id, wait for a toast or the next started activity, read an SMS code straight from the
 * server's users database, and check that a login left a live session. Each test starts from
 * reseeded server state with the consent flag already saved as "111", so the consent dialog stays
 * away unless a test clears it.
 */
package com.valtavia.wxl.musicapp.ui.login

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.os.Bundle
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonObject
import com.tencent.mm.opensdk.channel.a.a
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.valtavia.wxl.musicapp.Backend
import com.valtavia.wxl.musicapp.MainActivity
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Share
import com.valtavia.wxl.musicapp.wxapi.WXEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

/**
 * Logging in with this number opens user 1's session in these tests, matching opensMain's default
 * uid.
 */
const val PHONE = "13800000001"

/**
 * setup() runs create, start, resume and makes the activity visible, so the returned screen is
 * ready for taps.
 */
internal fun <T : Activity> open(screen: Class<T>, intent: Intent = Intent()): T =
    Robolectric.buildActivity(screen, intent).setup().get()

internal fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)
internal fun Activity.tap(id: Int) = findViewById<View>(id).performClick()
/**
 * Polls until the latest toast has exactly this text; an earlier identical toast would satisfy it
 * at once.
 */
internal fun Activity.sees(toast: String) = Backend.waitFor("the toast $toast") { ShadowToast.getTextOfLatestToast() == toast }

/**
 * Peeks first so waiting does not consume the intent, then takes it, so each call returns and
 * removes one started activity.
 */
internal fun Activity.started(): Intent {
    Backend.waitFor("the next screen") { shadowOf(this).peekNextStartedActivity() != null }
    return shadowOf(this).nextStartedActivity
}

/** Taps "send code" and reads the code the stand-in "sent" for [type] to [mobile]. */
internal fun Activity.smsCode(type: String, mobile: String): String {
    tap(R.id.text_get_code)
    // The wait reads the object fetched here, so it only sees codes the server adds to this same
    // JsonObject.
    val codes = Backend.server.db("users").getAsJsonObject("codes")
    Backend.waitFor("the SMS code") { codes.has("$type:$mobile") }
    // settle() lets the send-code request finish and its reply reach the screen before the caller
    // types the code.
    Backend.settle()
    // Keys have the form type:mobile, for example "2:13800000001" for the code login's request.
    return codes.get("$type:$mobile").asString
}

/**
 * first throws NoSuchElementException when no user has that id.
 */
internal fun user(uid: Int): JsonObject =
    Backend.server.db("users").getAsJsonArray("users").map { it.asJsonObject }.first { it.get("id").asInt == uid }

internal fun session(token: String): JsonObject = Backend.server.db("users").getAsJsonObject("sessions").getAsJsonObject(token)

/** The login's session is saved and live on the server, and the main screen opens. */
internal fun Activity.opensMain(uid: Int = 1) {
    assertEquals(MainActivity::class.java.name, started().component!!.className)
    assertEquals(uid, Share.getUid(this))
    // The saved token must map to a server session of the same uid that is still active.
    assertEquals(uid, session(Share.getToken(this)).get("uid").asInt)
    assertTrue(session(Share.getToken(this)).get("active").asBoolean)
}

internal fun passwordLogin(mobile: String, password: String) = open(LoginActivity::class.java).apply {
    type(R.id.text_account, mobile)
    type(R.id.text_pwd, password)
    tap(R.id.image_login_check)
    tap(R.id.btn_login)
}

@RunWith(RobolectricTestRunner::class)
class LoginJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Backend.start()
        Share.saveLat(app, "111")
    }

    @Test
    fun l2TheConsentLinksOpenTheAgreementAndThePrivacyPolicyAndAgreeingIsRemembered() {
        // Clearing lat brings the consent dialog back on both StartActivity and CodeActivity.
        Share.saveLat(app, "")
        for (screen in listOf(StartActivity::class.java, CodeActivity::class.java)) {
            val activity = open(screen)
            val info = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.text_info_xieyi)
            for ((link, type) in listOf("《用户协议》" to "1", "《隐私政策》" to "2")) {
                val text = info.text as Spanned
                val at = text.indexOf(link)
                // single() requires exactly one ClickableSpan over each link, and the next line
                // requires it to cover the link exactly: for 《用户协议》 at index at, from at to at
                // plus 6.
                val span = text.getSpans(at, at + link.length, ClickableSpan::class.java).single()
                assertEquals(at to at + link.length, text.getSpanStart(span) to text.getSpanEnd(span))
                // Calling the span's onClick does what a tap on the link would; the started
                // WebViewActivity must carry type "1" for the agreement and "2" for the policy.
                span.onClick(info)
                val page = activity.started()
                assertEquals(WebViewActivity::class.java.name, page.component!!.className)
                assertEquals(type, page.getStringExtra("type"))
            }
        }
        // Only CodeActivity's dialog, the latest one, is agreed to; afterwards a new CodeActivity
        // must not leave a dialog showing.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.text_order_sure).performClick()
        assertEquals("111", Share.getLat(app))
        open(CodeActivity::class.java)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun l3LogInWithPhoneAndSmsCode() {
        val login = open(CodeActivity::class.java)
        // An empty phone must be refused with the enter-phone toast.
        login.tap(R.id.btn_login)
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast())

        login.type(R.id.text_account, PHONE)
        val code = login.smsCode("2", PHONE)
        // The send-code button must turn into a countdown: digits, a space and S.
        Backend.waitFor("the countdown") { login.findViewById<TextView>(R.id.text_get_code).text.matches(Regex("\\d+ S")) }
        // Picks a code sure to differ from the real one: 111111 when the real code is 000000,
        // otherwise 000000.
        login.type(R.id.text_code, if (code == "000000") "111111" else "000000")
        login.tap(R.id.image_login_check)
        login.tap(R.id.btn_login)
        login.sees("验证码错误")

        login.type(R.id.text_code, code)
        login.tap(R.id.btn_login)
        login.opensMain()
        // A code login must also save the phone as the account in Share.
        assertEquals(PHONE, Share.getAccount(app))
    }

    @Test
    fun l4LogInWithPassword() {
        passwordLogin(PHONE, "654321").sees("密码错误")
        // Password login must show the success toast and leave a live session for user 1.
        passwordLogin(PHONE, "123456").apply { sees("登录成功") }.opensMain()
    }

    @Test
    fun l5RegisterThenLogInWithTheNewPassword() {
        val login = open(LoginActivity::class.java)
        login.tap(R.id.text_register)
        // Registering a new number must create user 2, which opensMain(2) checks after logging in
        // with the new password.
        val register = open(RegisterActivity::class.java, login.started())
        register.type(R.id.text_account, "13900000002")
        register.type(R.id.text_code, register.smsCode("1", "13900000002"))
        register.type(R.id.text_pwd, "abc123")
        register.tap(R.id.image_login_check)
        register.tap(R.id.btn_login)
        register.sees("注册成功")
        // Registration must close its own screen on success.
        assertTrue(register.isFinishing)
        passwordLogin("13900000002", "abc123").opensMain(2)
    }

    @Test
    fun l6WeChatLoginEndsWithoutTheWeChatApp() {
        val login = open(CodeActivity::class.java)
        login.tap(R.id.linear_wei)
        // The tap must record 0 in Share and start no activity, since no WeChat app is installed
        // here.
        assertEquals(0, Share.getShareOrLogin(app))
        assertNull(shadowOf(login).nextStartedActivity)

        // WeChat's answer as the SDK delivers it: the user cancelled
        val answer = Bundle().also { SendAuth.Resp().apply { errCode = BaseResp.ErrCode.ERR_USER_CANCEL }.toBundle(it) }
        val intent = Intent().putExtras(answer).putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", "cancel").putExtra("_mmessage_sdkVersion", 1).putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", a.a("cancel", 1, "com.tencent.mm"))
        // WXEntryActivity is opened with the cancel answer as its launch intent; the test then
        // expects a cancel log under the tag toby and the screen to finish.
        val entry = open(WXEntryActivity::class.java, intent)
        assertTrue(ShadowLog.getLogsForTag("toby").any { it.msg.contains("发送取消") })
        assertTrue(entry.isFinishing)
        // A cancelled answer must leave no saved token.
        assertEquals("", Share.getToken(app))
    }

    @Test
    fun l7QqLoginAnsweredCancelledLeavesTheLoginScreen() {
        // The package is registered with the shadow package manager so the login tap sees it
        // installed; the screen must then stay open with no token.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mobileqq" })
        val login = open(LoginActivity::class.java)
        login.tap(R.id.linear_qq)
        Backend.settle()
        assertNull(shadowOf(login).nextStartedActivity)
        assertFalse(login.isFinishing)
        assertEquals("", Share.getToken(app))
    }

    @Test
    fun l8BindAPhoneAfterAFirstWeChatLogin() {
        // The extras give the openid to bind and type "1".
        val bang = open(BangActivity::class.java, Intent().putExtra("openid", "wx-openid-7").putExtra("type", "1"))
        bang.type(R.id.text_account, PHONE)
        bang.type(R.id.text_code, bang.smsCode("4", PHONE))
        bang.tap(R.id.btn_login)
        bang.sees("绑定成功")
        bang.opensMain()
        // Binding must store the openid on user 1, the owner of PHONE.
        assertEquals("wx-openid-7", user(1).get("wx_openid").asString)
    }
}
