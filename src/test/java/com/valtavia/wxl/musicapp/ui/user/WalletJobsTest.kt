/*
 * Tests for WalletActivity, for the withdrawal path CashActivity → PhoneCashActivity →
 * SuccessActivity, and for CouponActivity. Each test reads the backend seeded for user 1. Some
 * tests first add wx_openid to the first user record, so that the cash screen offers withdrawal.
 * The coupon tests also feed one reply through Backend.answer, to reach the empty state and the
 * retry state.
 */
package com.valtavia.wxl.musicapp.ui.user

import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.NumberPicker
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
import java.time.YearMonth

@RunWith(RobolectricTestRunner::class)
class WalletJobsTest {
    @Before
    fun setUp() {
        Backend.start()
        Backend.login(1)
    }

    /** Ends the SMS countdown, whose ticks would otherwise reach the next tests' main looper. */
    private fun wallet(): WalletActivity {
        // The settle lets the income and the month's list arrive before callers read them.
        val wallet = userTab().open(R.id.relative_user_wallet, WalletActivity::class.java)
        Backend.settle()
        return wallet
    }

    @Test
    fun walletShowsThisMonthAndAPickedMonth() {
        val wallet = wallet()
        assertEquals("220.00", wallet.text(R.id.text_income))
        // The month shows as YearMonth's "yyyy-MM" text, and the current month has no entries.
        assertEquals(YearMonth.now().toString(), wallet.text(R.id.text_time))
        assertEquals(listOf<String>(), wallet.rows(R.id.recycler_message, R.id.text_wallet_price))

        wallet.findViewById<View>(R.id.image_team_time).performClick()
        // The dialog's NumberPickers are found by walking its decor tree; the first is set as the
        // year and the second as the month before confirming.
        val pickers = ShadowDialog.getLatestDialog().window!!.decorView.all().filterIsInstance<NumberPicker>()
        pickers[0].value = 2024
        pickers[1].value = 6
        ShadowDialog.getLatestDialog().window!!.decorView.all().filterIsInstance<Button>().first { it.text == "确定" }.performClick()
        Backend.settle()
        assertEquals("2024-06", wallet.text(R.id.text_time))
        // The picked month 2024-06 has three seeded entries, listed in this order.
        assertEquals(listOf("+100.00", "-30.00", "+100.00"), wallet.rows(R.id.recycler_message, R.id.text_wallet_price))
    }

    private fun cash(): CashActivity {
        val wallet = wallet()
        // A fresh wallet and cash screen are opened on each call, so a change made to the server
        // in between is read by the second one.
        return wallet.open(R.id.text_wallet_cash, CashActivity::class.java)
    }

    @Test
    fun withdrawalNeedsWeChatAndTheSmsCodeAndLowersTheBalance() {
        // Without wx_openid the withdrawal row is GONE; after the openid is added, a newly opened
        // cash screen shows it.
        assertEquals(View.GONE, cash().findViewById<View>(R.id.relative_tixian).visibility)
        Backend.server.db("users").getAsJsonArray("users")[0].asJsonObject.addProperty("wx_openid", "oWX0001")
        val cash = cash()
        assertEquals(View.VISIBLE, cash.findViewById<View>(R.id.relative_tixian).visibility)
        val phone = cash.open(R.id.text_cash, PhoneCashActivity::class.java)
        // The phone number goes into text_code and the SMS code later goes into text_account.
        phone.findViewById<EditText>(R.id.text_code).setText("13800000001")
        phone.findViewById<View>(R.id.text_get_code).performClick()
        Backend.settle()
        phone.findViewById<View>(R.id.btn_login).performClick()
        // A submit without a code only shows this toast and sends nothing.
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast())
        // The code the server issued is read from its codes map under this key.
        val code = Backend.server.db("users").getAsJsonObject("codes").get("5:13800000001").asString
        phone.findViewById<EditText>(R.id.text_account).setText(code)
        phone.findViewById<View>(R.id.btn_login).performClick()
        Backend.settle()

        val success = opened(phone, SuccessActivity::class.java)
        // 100 is withdrawn from the 220.00 balance, leaving 220.00 − 100 = 120.00. The reopened
        // wallet shows that balance and a -100.00 entry first.
        assertEquals("¥ 100", success.text(R.id.text_success_price))
        assertEquals("13800000001", success.text(R.id.text_account))
        assertEquals("¥ 120.00", success.text(R.id.text_cash))
        val again = wallet()
        assertEquals("120.00", again.text(R.id.text_income))
        assertEquals("-100.00", again.rows(R.id.recycler_message, R.id.text_wallet_price)[0])
    }

    @Test
    fun aPresetTappedAfterTypingIsTheAmountSent() {
        Backend.server.db("users").getAsJsonArray("users")[0].asJsonObject.addProperty("wx_openid", "oWX0001")
        val cash = cash()
        cash.findViewById<EditText>(R.id.edit_cash_price).setText("300")
        cash.row(R.id.recycler_message, 2).performClick()
        // Typing 300 and then tapping preset row 2 leaves 500, and 500 is what is sent as the
        // money extra.
        assertEquals("500", cash.text(R.id.text_cash_price))
        cash.findViewById<View>(R.id.text_cash).performClick()
        assertEquals("500", shadowOf(cash).nextStartedActivity.getStringExtra("money"))
    }

    @Test
    fun couponsListTheUnusedOnesAndATapGoesToTheCourses() {
        val coupons = userTab().open(R.id.relative_user_coupon, CouponActivity::class.java)
        Backend.settle()
        // Two unused coupons are listed, 20 then 5. Tapping one starts MainActivity and finishes
        // the coupon screen.
        assertEquals(listOf("20", "5"), coupons.rows(R.id.recycler_coupon, R.id.text_coupon_price))
        assertEquals("立即使用", coupons.row(R.id.recycler_coupon, 0).text(R.id.text_coupon_type))
        coupons.row(R.id.recycler_coupon, 1).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(coupons).nextStartedActivity.component!!.className)
        assertTrue(coupons.isFinishing)
    }

    @Test
    fun couponsAnsweredWithoutDataShowNone() {
        val tab = userTab()
        Backend.answer("""{"code":200,"msg":"成功"}""")
        val coupons = tab.open(R.id.relative_user_coupon, CouponActivity::class.java)
        // A code 200 reply with no data gives the no-data view.
        Backend.waitFor("no coupons") { coupons.findViewById<View>(R.id.linear_no_data).visibility == View.VISIBLE }
    }

    @Test
    fun couponsAnsweredWithAnErrorPageOfferTheRetry() {
        val tab = userTab()
        Backend.answer()
        val coupons = tab.open(R.id.relative_user_coupon, CouponActivity::class.java)
        Backend.waitFor("the retry") { coupons.findViewById<View>(R.id.linear_no_internet).visibility == View.VISIBLE }
        // Starting and logging in again before the retry tap lets the retried request return the
        // seeded coupons.
        Backend.start()
        Backend.login(1)
        coupons.findViewById<View>(R.id.linear_no_internet).performClick()
        Backend.settle()
        assertEquals(listOf("20", "5"), coupons.rows(R.id.recycler_coupon, R.id.text_coupon_price))
    }
}
