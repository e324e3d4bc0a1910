/*
 * Robolectric tests for ProBaseAdapter through a minimal subclass, Rows, that shows each string in
 * a bare TextView. One test checks that the update methods edit the very list the caller passed in
 * rather than a copy; the other lays out a real RecyclerView and checks that row taps and long
 * taps reach the ItemClickListener with their positions.
 */
package com.valtavia.wxl.musicapp.base

import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evsaria.forum.ui.listener.ItemClickListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BaseAdapterTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Inside the overrides, context and list resolve to ProBaseAdapter's members, since plain
     * constructor parameters are not visible in member functions.
     */
    class Rows(context: android.content.Context, list: ArrayList<String>) : ProBaseAdapter<String>(context, list) {
        override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(TextView(context)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = list[position]
        }

        override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: List<Any>) {}
    }

    @Test
    fun updatesChangeTheCallersOwnList() {
        val mine = arrayListOf("a")
        val adapter = Rows(context, mine)
        // updateData appends; asserting on mine proves the adapter holds the caller's list, not a
        // copy.
        adapter.updateData(listOf("b", "c"))
        assertEquals(listOf("a", "b", "c"), mine)
        adapter.updateDataClear(listOf("d"))
        assertEquals(listOf("d"), mine)
        // Passing the adapter its own list is the case where clearing first would erase the
        // source; the test requires "d" to survive it.
        adapter.updateDataClear(mine)
        assertEquals(listOf("d"), mine)
        assertEquals(1, adapter.itemCount)
    }

    @Test
    fun aRowTapReachesTheItemClickListener() {
        val adapter = Rows(context, arrayListOf("a", "b", "c"))
        val tapped = ArrayList<Int>()
        adapter.getListener(object : ItemClickListener {
            override fun onItemClick(position: Int) {
                tapped.add(position)
            }

            override fun onLongClick(position: Int) {
                tapped.add(-position)
            }
        })
        val recycler = RecyclerView(context)
        recycler.layoutManager = LinearLayoutManager(context)
        recycler.adapter = adapter
        // Exact 480 by 800 measure and layout make the RecyclerView create and attach its rows
        // without an activity, so getChildAt finds them.
        recycler.measure(MeasureSpec.makeMeasureSpec(480, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(800, MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 480, 800)

        // Rows are attached top-down from position 0 here, so child 1 is adapter position 1.
        val row: View = recycler.getChildAt(1)
        row.performClick()
        recycler.getChildAt(2).performLongClick()
        // Long clicks are recorded negated, so [1, -2] means a click on row 1, then a long click
        // on row 2; row 0 is avoided because 0 and -0 could not be told apart.
        assertEquals(listOf(1, -2), tapped)
    }
}
