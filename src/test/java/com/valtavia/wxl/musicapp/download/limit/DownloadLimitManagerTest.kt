/*
 * Robolectric tests that drive DownloadLimitManager against a file put on the local Backend server
 * and observe it through EventBus. The test instance registers itself for each test, collecting
 * every DownloadInfo event, and can cancel the download from inside the handler when a progress
 * event arrives. One test checks a complete download's progress and the bytes on disk; the other
 * checks that a cancel stops it with exactly the statuses wait, download, cancel.
 */
package com.valtavia.wxl.musicapp.download.limit

import com.valtavia.wxl.musicapp.Backend
import com.valtavia.wxl.musicapp.download.Constant
import com.valtavia.wxl.musicapp.download.DownloadInfo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
class DownloadLimitManagerTest {
    /**
     * A seeded Random makes the 300,000-byte payload identical on every run, large enough for more
     * than ten progress events.
     */
    private val bytes = Random(7).nextBytes(300_000)
    /**
     * Events may be posted from other threads while the test thread polls, so a copy-on-write list
     * is used.
     */
    private val events = CopyOnWriteArrayList<DownloadInfo>()
    private var cancelOnProgress = false

    @Subscribe
    fun update(info: DownloadInfo) {
        events.add(info)
        if (cancelOnProgress && info.downloadStatus == "download") {
            // Cancelling from inside the handler makes the cancel happen mid-stream, with the file
            // only partly written.
            DownloadLimitManager.getInstance().cancelDownload(info)
        }
    }

    @Before
    fun setUp() {
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        // Unregistering stops this instance, and its cancel flag, from receiving a later test's
        // events.
        EventBus.getDefault().unregister(this)
    }

    private fun statuses() = events.map { it.downloadStatus }

    @Test
    fun aServedFileArrivesWholeWithProgressAndOver() {
        val url = Backend.start().putFile("lesson1.mp4", bytes)
        assertEquals(bytes.size.toLong(), DownloadLimitManager.getInstance().getContentLength(url))

        DownloadLimitManager.getInstance().download(url)
        Backend.waitFor("the download") { "over" in statuses() }

        val progress = events.filter { it.downloadStatus == "download" }
        assertTrue(progress.size > 10)
        // Progress must never go backwards: the sequence must equal its own sorted copy.
        assertEquals(progress.map { it.progress }.sorted(), progress.map { it.progress })
        assertEquals(bytes.size.toLong(), events.last().total)
        assertEquals("lesson1.mp4", events.last().fileName)
        assertArrayEquals(bytes, File(Constant.FILE_PATH, "lesson1.mp4").readBytes())
    }

    @Test
    fun aCancelledDownloadStopsWithItsStatus() {
        val url = Backend.start().putFile("lesson2.mp4", bytes)
        cancelOnProgress = true

        DownloadLimitManager.getInstance().download(url)
        Backend.waitFor("the cancel") { "cancel" in statuses() }
        // The extra 200 ms gives a late progress or over event time to arrive, so the exact list
        // check below would catch it.
        Thread.sleep(200)

        assertEquals(listOf("wait", "download", "cancel"), statuses())
        assertFalse("over" in statuses())
        // The partial file is left on disk, shorter than the payload.
        assertTrue(File(Constant.FILE_PATH, "lesson2.mp4").length() < bytes.size)
    }
}
