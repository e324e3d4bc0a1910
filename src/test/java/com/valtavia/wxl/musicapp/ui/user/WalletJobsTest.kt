package com.valtavia.wxl.musicapp.ui.user

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.NumberPicker
import androidx.recyclerview.widget.RecyclerView
import com.valtavia.wxl.musicapp.Backend
import com.valtavia.wxl.musicapp.MainActivity
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.ui.user.activity.CouponActivity
import com.valtavia.wxl.musicapp.ui.user.activity.CashActivity
import com.valtavia.wxl.musicapp.ui.user.activity.PhoneCashActivity
import com.valtavia.wxl.musicapp.ui.user.activity.SuccessActivity
import com.valtavia.wxl.musicapp.ui.user.activity.WalletActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.time.YearMonth

/** This view and the views under it. */
internal fun View.all(): List<View> =
    listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: listOf())

/** The row [i] of the list [list], scrolled into view. */
internal fun Activity.row(list: Int, i: Int): View {
    val recycler = findViewById<RecyclerView>(list)
    recycler.scrollToPosition(i)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))  // the next frame lays the list out
    return recycler.findViewHolderForAdapterPosition(i)!!.itemView
}

/** The text [text] of each row of the list [list]. */
internal fun Activity.rows(list: Int, text: Int) =
    (0 until findViewById<RecyclerView>(list).adapter!!.itemCount).map { row(list, it).text(text) }

@RunWith(RobolectricTestRunner::class)
class WalletJobsTest {
    @Before
    fun setUp() {
        Backend.start()
        Backend.login(1)
    }

    private fun wallet(): WalletActivity {
        val tab = userTab()
        tab.findViewById<View>(R.id.relative_user_wallet).performClick()
        val wallet = opened(tab.context as Activity, WalletActivity::class.java)
        Backend.settle()
        return wallet
    }

    @Test
    fun walletShowsThisMonthAndAPickedMonth() {
        val wallet = wallet()
        assertEquals("220.00", wallet.text(R.id.text_income))
        assertEquals(YearMonth.now().toString(), wallet.text(R.id.text_time))
        assertEquals(listOf<String>(), wallet.rows(R.id.recycler_message, R.id.text_wallet_price))

        wallet.findViewById<View>(R.id.image_team_time).performClick()
        val pickers = ShadowDialog.getLatestDialog().window!!.decorView.all().filterIsInstance<NumberPicker>()
        pickers[0].value = 2024
        pickers[1].value = 6
        ShadowDialog.getLatestDialog().window!!.decorView.all().filterIsInstance<Button>().first { it.text == "确定" }.performClick()
        Backend.settle()
        assertEquals("2024-06", wallet.text(R.id.text_time))
        assertEquals(listOf("+100.00", "-30.00", "+100.00"), wallet.rows(R.id.recycler_message, R.id.text_wallet_price))
    }

    @Test
    fun withdrawalNeedsTheSmsCodeAndLowersTheBalance() {
        user1().addProperty("wx_openid", "oWX0001")
        val wallet = wallet()
        wallet.findViewById<View>(R.id.text_wallet_cash).performClick()
        val cash = opened(wallet, CashActivity::class.java)
        assertEquals(View.VISIBLE, cash.findViewById<View>(R.id.relative_tixian).visibility)
        cash.findViewById<View>(R.id.text_cash).performClick()

        val phone = opened(cash, PhoneCashActivity::class.java)
        phone.findViewById<EditText>(R.id.text_code).setText("13800000001")
        phone.findViewById<View>(R.id.text_get_code).performClick()
        Backend.settle()
        phone.findViewById<View>(R.id.btn_login).performClick()
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast())
        val code = Backend.server.db("users").getAsJsonObject("codes").get("5:13800000001").asString
        phone.findViewById<EditText>(R.id.text_account).setText(code)
        phone.findViewById<View>(R.id.btn_login).performClick()
        Backend.settle()

        val success = opened(phone, SuccessActivity::class.java)
        assertEquals("¥ 100", success.text(R.id.text_success_price))
        assertEquals("13800000001", success.text(R.id.text_account))
        assertEquals("¥ 120.00", success.text(R.id.text_cash))
        val again = wallet()
        assertEquals("120.00", again.text(R.id.text_income))
        assertEquals("-100.00", again.rows(R.id.recycler_message, R.id.text_wallet_price)[0])
    }

    @Test
    fun withoutWeChatTheCashScreenAsksToBindIt() {
        val wallet = wallet()
        wallet.findViewById<View>(R.id.text_wallet_cash).performClick()
        val cash = opened(wallet, CashActivity::class.java)
        assertEquals(View.GONE, cash.findViewById<View>(R.id.relative_tixian).visibility)
        assertEquals(View.VISIBLE, cash.findViewById<View>(R.id.linear_cash_no).visibility)
    }

    @Test
    fun couponsListTheUnusedOnesAndATapGoesToTheCourses() {
        val tab = userTab()
        tab.findViewById<View>(R.id.relative_user_coupon).performClick()
        val coupons = opened(tab.context as Activity, CouponActivity::class.java)
        Backend.settle()
        assertEquals(listOf("20", "5"), coupons.rows(R.id.recycler_coupon, R.id.text_coupon_price))
        assertEquals("立即使用", coupons.row(R.id.recycler_coupon, 0).text(R.id.text_coupon_type))
        coupons.row(R.id.recycler_coupon, 1).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(coupons).nextStartedActivity.component!!.className)
        assertTrue(coupons.isFinishing)
    }

    private fun user1() = Backend.server.db("users").getAsJsonArray("users")[0].asJsonObject
}
