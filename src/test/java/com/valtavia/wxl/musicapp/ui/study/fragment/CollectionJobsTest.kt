/*
 * Opens MainActivity, reaches CollectionFragment through the main pager and StudyFragment's own
 * pager, and checks uid 1's collected videos and exercises. A collected lesson video with a
 * partial local file is downloaded and opens VideoActivity. The exercise list opens
 * CollectionActivity with the topic ids as a JSON array. A video whose download fails must close
 * the loading dialog.
 */
package com.valtavia.wxl.musicapp.ui.study.fragment

import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonArray
import com.valtavia.wxl.musicapp.Backend
import com.valtavia.wxl.musicapp.MainActivity
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.download.Constant
import com.valtavia.wxl.musicapp.ui.main.activity.VideoActivity
import com.valtavia.wxl.musicapp.ui.study.activity.CollectionActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import java.io.File
import java.time.Duration

/** S9's video half: StudyFragment's "我的收藏" lists the collected videos; one opens after its download. */
@RunWith(RobolectricTestRunner::class)
class CollectionJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Backend.start()
        Backend.login(1)
        val manager = app.getSystemService(ConnectivityManager::class.java)
        // ConnectivityManager reports a connected Wi-Fi network in each test.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
    }

    @Test
    fun aCollectedVideoWithAPartFileDownloadsAndOpensTheVideoScreen() {
        val mine = Backend.server.db("study").getAsJsonObject("collections").getAsJsonObject("1")
        // Adds lesson 1001 to the collected videos and makes 101 the only collected topic, so each
        // list has one row.
        mine.getAsJsonArray("video").add(1001)
        mine.add("topic", JsonArray().apply { add(101) })
        File(Constant.FILE_PATH).mkdirs()
        // A two-byte lesson1001.mp4 is the part file; the file extra passed to the video screen
        // names it.
        File(Constant.FILE_PATH, "lesson1001.mp4").writeText("pl")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val tab = collectionTab(controller.get()).requireView()
        val list = tab.findViewById<RecyclerView>(R.id.recycler_message)
        Backend.waitFor("the collected videos") { rows(list) == 1 }
        assertEquals("认识节拍", list.getChildAt(0).findViewById<TextView>(R.id.text_main_title).text.toString())

        list.getChildAt(0).performClick()
        // The video screen starts only after the download, so the test waits for a started
        // activity before taking it.
        Backend.waitFor("the video screen") { shadowOf(app).peekNextStartedActivity() != null }
        val video = shadowOf(app).nextStartedActivity
        assertEquals(VideoActivity::class.java.name, video.component!!.className)
        assertEquals(listOf("1", "1001", "lesson1001.mp4"), listOf("course_id", "catalog_id", "file").map { video.getStringExtra(it) })

        // The exercises link is tapped twice, and each time the list must show exactly one row, so
        // a second tap adds no rows.
        repeat(2) {
            tab.findViewById<View>(R.id.linear_collection_exercises).performClick()
            Backend.waitFor("the collected exercises") { rows(list) == 1 }
        }
        list.getChildAt(0).performClick()
        val topic = shadowOf(app).nextStartedActivity
        assertEquals(CollectionActivity::class.java.name, topic.component!!.className)
        // The topic ids are passed as a JSON array of strings, the same arrayList format the
        // CollectedTopicJobsTest passes to CollectionActivity.
        assertEquals(JsonArray().apply { add("101") }.toString(), topic.getStringExtra("arrayList"))
        controller.pause().stop().destroy()
    }

    /** The study tab's page of collected items, as the bottom bar and the page strip open it. */
    private fun collectionTab(main: MainActivity): CollectionFragment {
        Backend.settle()
        // Page 1 of the main pager holds StudyFragment, and page 1 of its viewPagerView holds
        // CollectionFragment.
        main.findViewById<ViewPager>(R.id.viewpager).currentItem = 1
        val study = main.supportFragmentManager.fragments.first { it is StudyFragment }
        study.requireView().findViewById<ViewPager>(R.id.viewPagerView).currentItem = 1
        return study.childFragmentManager.fragments.first { it is CollectionFragment } as CollectionFragment
    }

    private fun rows(list: RecyclerView): Int {
        // Runs 50 ms of main-looper work so pending updates reach the list; -1 means the list is
        // hidden, so waiting for 1 also requires it to be visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        return if (list.visibility == View.VISIBLE) list.childCount else -1
    }

    @Test
    fun aCollectedVideoWhoseDownloadFailsClosesTheLoadingDialog() {
        Backend.server.db("study").getAsJsonObject("collections").getAsJsonObject("1").getAsJsonArray("video").add(1001)
        File(Constant.FILE_PATH, "lesson1001.mp4").delete()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val tab = collectionTab(controller.get())
        val list = tab.requireView().findViewById<RecyclerView>(R.id.recycler_message)
        Backend.waitFor("the collected videos") { rows(list) == 1 }
        // Backend is stopped after the list loads, so the download started by the click gets no
        // reply.
        Backend.stop()
        list.getChildAt(0).performClick()
        // The dialog shows at once on the click, and it must close after the download fails.
        assertTrue(tab.getLoadingDialog().isShowing)
        Backend.waitFor("the failed download") { !tab.getLoadingDialog().isShowing }
        controller.pause().stop().destroy()
    }
}
