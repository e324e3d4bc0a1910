/*
 * Robolectric tests of WebViewActivity, which must show the agreement for type "1" and the privacy
 * policy for type "2". Page content is read from the shadow WebView's last loadDataWithBaseURL
 * call, so null means nothing was loaded; setUp restarts the Backend server so each test starts
 * with it up.
 */
package com.valtavia.wxl.musicapp.ui.login

import android.content.Intent
import android.webkit.WebView
import com.hjq.bar.TitleBar
import com.valtavia.wxl.musicapp.Backend
import com.valtavia.wxl.musicapp.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WebViewActivityTest {
    @Before
    fun setUp() {
        Backend.start()
    }

    private fun open(type: String): WebViewActivity {
        val intent = Intent().putExtra("type", type)
        return Robolectric.buildActivity(WebViewActivity::class.java, intent).setup().get()
    }

    private fun shown(activity: WebViewActivity): String? =
        shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL?.data

    @Test
    fun showsTheAgreementAndThePrivacyPolicy() {
        val agreement = open("1")
        // The page text comes from the server, so the test waits for content before checking the
        // title and body.
        Backend.waitFor { shown(agreement) != null }
        assertEquals("服务使用协议", agreement.findViewById<TitleBar>(R.id.titleBar).title)
        assertTrue(shown(agreement)!!.contains("欢迎使用音乐课堂"))

        val privacy = open("2")
        Backend.waitFor { shown(privacy) != null }
        assertEquals("隐私政策", privacy.findViewById<TitleBar>(R.id.titleBar).title)
        assertTrue(shown(privacy)!!.contains("只收集登录所需的手机号"))
    }

    @Test
    fun withTheServerDownThePageStaysEmptyAndStopsLoading() {
        Backend.stop()
        val activity = open("1")
        // The wait ends when the latest dialog is hidden, which the test takes as loading having
        // stopped; the failed request must leave no page loaded.
        Backend.waitFor { !ShadowDialog.getLatestDialog().isShowing }
        assertNull(shown(activity))
        // Restart so later tests find the server up.
        Backend.start()
    }
}
