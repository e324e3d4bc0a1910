/*
 * Tests for OrderActivity's ViewPager of order lists, each built directly from an empty Intent.
 * Because the lists load asynchronously, Backend.waitFor polls until a view condition holds. Pages
 * are taken from the pager's attached children: child 0 is the paid list, child 1 the unpaid one.
 * The tests cover paying and deleting the seeded unpaid order, leaving before the unpaid list
 * arrives, and paging 16 orders as 15 plus 1.
 */
package com.valtavia.wxl.musicapp.ui.user

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.valtavia.wxl.musicapp.Backend
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.ui.main.activity.BuyActivity
import com.valtavia.wxl.musicapp.ui.user.activity.OrderActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class OrderJobsTest {
    @Before
    fun setUp() {
        Backend.start()
        Backend.login(1)
    }

    @Test
    fun unpaidOrderIsListedPaysThroughBuyActivityAndIsDeleted() {
        // UserFragment's orders entry: a plain intent, so the first tab ("已支付") shows first
        val orders = Robolectric.buildActivity(OrderActivity::class.java, Intent()).setup().get()
        val pager = orders.findViewById<ViewPager>(R.id.viewPagerView)
        val paid = pager.getChildAt(0)
        // The no-data view shows once the paid list has come back empty for user 1.
        Backend.waitFor("the paid tab") { paid.findViewById<View>(R.id.linear_no_data).visibility == View.VISIBLE }

        pager.currentItem = 1
        val list = pager.getChildAt(1).findViewById<RecyclerView>(R.id.recycler_message)
        // childCount counts the laid-out rows, so 1 means the single seeded unpaid order is
        // displayed.
        Backend.waitFor("the unpaid order") { list.childCount == 1 }
        val row = list.getChildAt(0)
        assertEquals("钢琴启蒙", row.findViewById<TextView>(R.id.text_order_title).text.toString())
        assertEquals("¥ 129.00", row.findViewById<TextView>(R.id.text_order_price).text.toString())

        // Pay starts BuyActivity with status and order_id as strings and course_id as an int;
        // getIntExtra would return the default 0 if it had been put as a string.
        row.findViewById<View>(R.id.text_order_pay).performClick()
        val pay = shadowOf(orders).nextStartedActivity
        assertEquals(BuyActivity::class.java.name, pay.component!!.className)
        assertEquals("2", pay.getStringExtra("status"))
        assertEquals("1", pay.getStringExtra("order_id"))
        assertEquals(2, pay.getIntExtra("course_id", 0))

        // Cancel asks for confirmation first; only the dialog's sure button sends the delete.
        row.findViewById<View>(R.id.text_order_cancel).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.text_dialog_sure).performClick()
        Backend.waitFor("the deletion") { list.adapter!!.itemCount == 0 }
        // Both the adapter and the server's orders array must be empty, so the row is removed
        // locally and on the server.
        assertEquals(0, Backend.server.db("orders").getAsJsonArray("orders").size())
    }

    @Test
    fun leavingBeforeTheOrdersArrive() {
        val orders = Robolectric.buildActivity(OrderActivity::class.java, Intent()).setup()
        Backend.settle()
        // Switching to page 1 sends the unpaid request, and the controller destroys the screen
        // before it is answered.
        orders.get().findViewById<ViewPager>(R.id.viewPagerView).currentItem = 1
        orders.pause().stop().destroy()  // back, before the unpaid list
        Backend.settle()
    }

    @Test
    fun unpaidOrdersComeFifteenAPageAndTheNextPageLoads() {
        val seeded = Backend.server.db("orders").getAsJsonArray("orders")
        for (id in 2..16) {
            // deepCopy gives each added order its own JsonObject, so setting order_id changes only
            // that copy. Ids 2..16 add 15 orders to the seeded one, 16 in all.
            val order = seeded[0].asJsonObject.deepCopy()
            order.addProperty("order_id", id)
            seeded.add(order)
        }
        val orders = Robolectric.buildActivity(OrderActivity::class.java, Intent()).setup().get()
        val pager = orders.findViewById<ViewPager>(R.id.viewPagerView)
        pager.currentItem = 1
        val tab = pager.getChildAt(1)
        val list = tab.findViewById<RecyclerView>(R.id.recycler_message)
        // The safe call covers the moment before the adapter is attached; the first page holds 15
        // of the 16 orders.
        Backend.waitFor("the first page") { list.adapter?.itemCount == 15 }
        tab.findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoLoadMore()
        // Load-more fetches the second page, which holds the remaining order: 15 + 1 = 16.
        Backend.waitFor("the second page") { list.adapter!!.itemCount == 16 }
    }
}
