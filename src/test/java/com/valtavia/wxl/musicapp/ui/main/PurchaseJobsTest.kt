/*
 * Runs the buying flows under Robolectric: a course bought from an unpaid order, the VIP offer,
 * cancelling an unpaid order, and WeChat's pay result. setUp clears the payment fields kept on
 * Apps and PayTask's canned reply, so no test sees another's values. Each flow reads the started
 * intent from the previous screen's shadow and builds the next screen from it. pay() opens a
 * payment screen, presses submit and returns the intent the payment result started. Orders and
 * coupons are read and set in Backend.server's "orders" store.
 */
package com.valtavia.wxl.musicapp.ui.main

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.alipay.sdk.app.PayTask
import com.tencent.mm.opensdk.modelpay.PayResp
import com.valtavia.wxl.musicapp.Apps
import com.valtavia.wxl.musicapp.Backend
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.ui.main.activity.BuyActivity
import com.valtavia.wxl.musicapp.ui.main.activity.BuySuccessActivity
import com.valtavia.wxl.musicapp.ui.main.activity.BuyVipActivity
import com.valtavia.wxl.musicapp.ui.main.activity.BuyVipSuccessActivity
import com.valtavia.wxl.musicapp.ui.main.activity.PayCancelActivity
import com.valtavia.wxl.musicapp.ui.main.activity.PaySuccessActivity
import com.valtavia.wxl.musicapp.ui.main.activity.PayVipSuccessActivity
import com.valtavia.wxl.musicapp.ui.user.activity.OrderActivity
import com.valtavia.wxl.musicapp.wxapi.WXPayEntryActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PurchaseJobsTest {
    @Before
    fun setUp() {
        Backend.start()
        Backend.login(1)
        Apps.urder_id = ""
        Apps.order_number = ""
        Apps.pay_type = ""
        Apps.pay_price = ""
        Apps.course_id = 0
        // With no canned answer, paying ends on PayCancelActivity; the course test later sets
        // "9000" to get PaySuccessActivity.
        PayTask.answer(null)
    }

    /**
     * Reads a TextView's text as a String for comparison.
     */
    private fun text(activity: Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /** The intent of the unpaid order's pay button in my orders (the only way the app opens BuyActivity). */
    private fun payFromOrders(): Intent {
        val orders = Robolectric.buildActivity(OrderActivity::class.java, Intent()).setup().get()
        val pager = orders.findViewById<ViewPager>(R.id.viewPagerView)
        // Page 1 of the orders pager holds the unpaid order, so its list is searched in the
        // pager's child 1.
        pager.currentItem = 1
        val list = pager.getChildAt(1).findViewById<RecyclerView>(R.id.recycler_message)
        // Exactly one unpaid order is expected before its pay button is pressed.
        Backend.waitFor("the unpaid order") { list.childCount == 1 }
        list.getChildAt(0).findViewById<View>(R.id.text_order_pay).performClick()
        return shadowOf(orders).nextStartedActivity
    }

    /** Opens the payment screen [settled] and pays with its default, Alipay; the screen it opens. */
    private fun <T : Activity> pay(screen: Class<T>, settled: Intent): Intent {
        val payment = Robolectric.buildActivity(screen, settled).setup().get()
        payment.findViewById<View>(R.id.text_buy_submit).performClick()
        // peek is used in the wait so the intent is consumed only once, by the return below.
        Backend.waitFor("the payment result") { shadowOf(payment).peekNextStartedActivity() != null }
        return shadowOf(payment).nextStartedActivity
    }

    @Test
    fun courseWithCouponAndDeductionEndsUnpaidUnlessAlipayAnswersPaid() {
        val buy = Robolectric.buildActivity(BuyActivity::class.java, payFromOrders()).setup().get()
        // The settlement shows 129.00 with a ¥10.00 deduction and two usable coupons. Picking the
        // first coupon and pressing linear_settle_mai takes the total to 99.00, 30.00 less.
        Backend.waitFor("the settlement") { text(buy, R.id.text_buy_total) == "129.00" }
        assertEquals("¥10.00", text(buy, R.id.text_pay_xianjin))
        assertEquals("有2张可用", text(buy, R.id.text_pay_coupon))
        buy.findViewById<View>(R.id.relative_pay_coupon).performClick()
        val coupons = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.recycler_coupon_use)
        Backend.waitFor("the coupons") { coupons.findViewHolderForAdapterPosition(0) != null }
        coupons.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        buy.findViewById<View>(R.id.linear_settle_mai).performClick()
        assertEquals("99.00", text(buy, R.id.text_buy_total))

        // Submitting creates the server order with pay_price 99.00 and starts the payment screen
        // with total 99.00.
        buy.findViewById<View>(R.id.text_buy_submit).performClick()
        Backend.waitFor("the order") { shadowOf(buy).peekNextStartedActivity() != null }
        val settled = shadowOf(buy).nextStartedActivity
        val order = Backend.server.db("orders").getAsJsonArray("orders")[0].asJsonObject
        assertEquals("99.00", order["pay_price"].asString)
        assertEquals("99.00", settled.getStringExtra("total"))

        // Without a canned answer, paying ends on PayCancelActivity for order 1 and pay_status
        // stays 0. After answering "9000", the same intent leads to PaySuccessActivity.
        val unpaid = pay(BuySuccessActivity::class.java, settled)
        assertEquals(PayCancelActivity::class.java.name, unpaid.component!!.className)
        assertEquals("1", unpaid.getStringExtra("order_id"))
        assertEquals(0, order["pay_status"].asInt)
        PayTask.answer("9000")
        assertEquals(PaySuccessActivity::class.java.name, pay(BuySuccessActivity::class.java, settled).component!!.className)
    }

    @Test
    fun cancellingTheAbandonedOrderDeletesItAndGivesItsCouponBack() {
        val orders = Backend.server.db("orders")
        // The first coupon under "1" is marked used and tied to the first order, so cancelling has
        // a coupon to give back.
        val coupon = orders.getAsJsonObject("coupons").getAsJsonArray("1")[0].asJsonObject
        orders.getAsJsonArray("orders")[0].asJsonObject.addProperty("coupon_id", "1")
        coupon.addProperty("is_use", 1)
        // the extras BuySuccessActivity passes when Alipay answers unpaid
        val intent = Intent().putExtra("pay_price", "109.00").putExtra("pay_type", "1").putExtra("course_id", 2)
            .putExtra("order_number", "202405121030000001").putExtra("order_id", "1")
        val cancel = Robolectric.buildActivity(PayCancelActivity::class.java, intent).setup().get()
        // pay_type "1" is shown with the Alipay label.
        assertEquals("支付宝支付", text(cancel, R.id.text_pay_type))
        cancel.findViewById<View>(R.id.btn_success_order).performClick()
        // The screen finishes itself once the cancellation is done. By then the order list is
        // empty, the coupon's is_use is 0 and a toast confirms.
        Backend.waitFor("the cancellation") { cancel.isFinishing }
        assertEquals(0, orders.getAsJsonArray("orders").size())
        assertEquals(0, coupon["is_use"].asInt)
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun vipKeepsItsPriceAndAnUnpaidResultIsNoSuccess() {
        val vip = Robolectric.buildActivity(BuyVipActivity::class.java, Intent()).setup().get()
        // Waits for the offer title before acting.
        Backend.waitFor("the VIP offer") { text(vip, R.id.text_buy_title) == "终身VIP" }
        vip.findViewById<View>(R.id.linear_settle_mai).performClick()
        // The VIP coupon dialog shows its no-data view, and closing it leaves the total at 299.00.
        vip.findViewById<View>(R.id.relative_pay_coupon).performClick()
        val coupons = ShadowDialog.getLatestDialog()
        assertEquals(View.VISIBLE, coupons.findViewById<View>(R.id.linear_no_data).visibility)
        coupons.findViewById<View>(R.id.text_coupon_close).performClick()
        assertEquals("299.00", text(vip, R.id.text_buy_total))

        vip.findViewById<View>(R.id.text_buy_submit).performClick()
        // Submitting starts BuyVipSuccessActivity. Paying there without a canned answer ends on
        // PayCancelActivity, and the VIP order stays at pay_status 0.
        val unpaid = pay(BuyVipSuccessActivity::class.java, shadowOf(vip).nextStartedActivity)
        assertEquals(PayCancelActivity::class.java.name, unpaid.component!!.className)
        assertEquals(0, Backend.server.db("orders").getAsJsonArray("vip_orders")[0].asJsonObject["pay_status"].asInt)
    }

    @Test
    fun weChatPayIsRefusedWithoutWeChat() {
        val vip = Robolectric.buildActivity(BuyVipActivity::class.java, Intent()).setup().get()
        // Nothing installs WeChat here, so picking it is refused with a toast and the pay type
        // keeps its prompt text.
        vip.findViewById<View>(R.id.relative_pay_type).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.linear_pay_wei).performClick()
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast())
        assertEquals("请选择", text(vip, R.id.text_pay_type))
    }

    /**
     * Builds WXPayEntryActivity, feeds onResp a PayResp with [code], and returns the started
     * intent, or null if none.
     */
    private fun respond(code: Int): Intent? {
        val entry = Robolectric.buildActivity(WXPayEntryActivity::class.java, Intent()).setup().get()
        entry.onResp(PayResp().apply { errCode = code })
        return shadowOf(entry).nextStartedActivity
    }

    @Test
    fun weChatResultOpensTheScreenTheEntryPicks() {
        // With errCode 0, the screen depends on Apps.urder_id: "-23" leads to
        // PayVipSuccessActivity and "1" to PaySuccessActivity.
        Apps.urder_id = "-23"
        assertEquals(PayVipSuccessActivity::class.java.name, respond(0)!!.component!!.className)
        Apps.urder_id = "1"
        assertEquals(PaySuccessActivity::class.java.name, respond(0)!!.component!!.className)
        // errCode -2, the SDK's user-cancel code, opens PayCancelActivity with order_id "1",
        // matching the urder_id set above.
        val cancelled = respond(-2)!!
        assertEquals(PayCancelActivity::class.java.name, cancelled.component!!.className)
        assertEquals("1", cancelled.getStringExtra("order_id"))
        // errCode -1 starts nothing and shows a failure toast instead.
        assertNull(respond(-1))
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast())
    }
}
