/*
 * Checks that a Time built with count 2, code 1234 and a main-looper Handler sends ticks 2, 1 and
 * 0, each text matching its number, over at least two seconds in all.
 */
package com.wt.weiutils.utils

import android.os.Handler
import android.os.Looper
import android.os.Message
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TimeTest {
    @Test
    fun countsDownEachSecondToZero() {
        val got = ArrayList<String>()
        val handler = object : Handler(Looper.getMainLooper()) {
            override fun handleMessage(msg: Message) {
                got.add("${msg.what}:${msg.arg1}:${msg.obj as String}")
            }
        }
        val time = Time(2, 1234, handler)
        val started = System.currentTimeMillis()
        time.start()
        time.join(5000)
        // idle() runs the messages queued on the main looper, so handleMessage has filled got
        // before the asserts read it.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("1234:2:2", "1234:1:1", "1234:0:0"), got)
        assertTrue(System.currentTimeMillis() - started >= 2000)
    }
}
