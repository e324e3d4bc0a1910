/*
 * Exercises StudyActivity1, the menu of one lesson (catalog id), whose tiles lead to practice, to
 * the video download and play, or do nothing when locked. setUp starts the server, logs in user 1,
 * clears Apps.urder_id, empties Constant.FILE_PATH so every download starts from nothing, and
 * reports a mobile network. open() builds a menu, waits for its tiles and keeps its controller in
 * opened, which tearDown winds down. tiles() idles the main looper briefly before reading the
 * list's children. The network type decides whether the video tile first asks for consent.
 */
package com.valtavia.wxl.musicapp.ui.main.activity

import android.app.AlertDialog
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.valtavia.wxl.musicapp.Apps
import com.valtavia.wxl.musicapp.Backend
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Share
import com.valtavia.wxl.musicapp.download.Constant
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** S1 a lesson's study menu and S2 its video downloaded and opened. */
@RunWith(RobolectricTestRunner::class)
class StudyMenuTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Every controller open() builds, so tearDown can take each through pause, stop and destroy. A
     * test that destroys one itself removes it first.
     */
    private val opened = ArrayList<ActivityController<StudyActivity1>>()

    @Before
    fun setUp() {
        Backend.start()
        Backend.login(1)
        Apps.urder_id = ""
        // listFiles() returns null when the folder does not exist yet; the safe call then skips
        // the cleanup.
        File(Constant.FILE_PATH).listFiles()?.forEach { it.delete() }
        // Mobile is the default; the tests that need Wi-Fi switch to it before opening a menu.
        network(ConnectivityManager.TYPE_MOBILE)
    }

    @After
    fun tearDown() {
        opened.forEach { it.pause().stop().destroy() }
    }

    @Test
    fun s1TheLessonsTilesOpenItsScreensLockedOnesIgnoreTaps() {
        val menu = open("1001")
        // Tile order matters below: index 0 is the video tile and index 1 is free practice.
        assertEquals(listOf("视频讲解", "自由练习", "闯关练习"), tiles(menu).map { it.findViewById<TextView>(R.id.text_title).text.toString() })
        tiles(menu)[1].performClick()
        val practice = shadowOf(menu).nextStartedActivity
        assertEquals(QuestionActivity::class.java.name, practice.component!!.className)
        // Practice gets the menu's catalog_id and type 1, the latter read with 0 as the fallback.
        assertEquals("1001", practice.getStringExtra("catalog_id"))
        assertEquals(1, practice.getIntExtra("type", 0))
        // Right after starting practice the menu is not registered on the default EventBus; s2Back
        // checks the same after destroy.
        assertFalse(EventBus.getDefault().isRegistered(menu))
        (menu.findViewById<ViewGroup>(R.id.titleBar).getChildAt(2)).performClick()
        // Child 2 of the title bar opens the error list for course_id "1", the value open() puts
        // in every intent.
        val errors = shadowOf(menu).nextStartedActivity
        assertEquals(ErrorListActivity::class.java.name, errors.component!!.className)
        assertEquals("1", errors.getStringExtra("course_id"))

        // Every tile of lesson 1403 shows the lock icon. Tapping each one starts no activity and
        // opens no AlertDialog.
        val locked = open("1403")
        for (tile in tiles(locked)) {
            assertEquals(View.VISIBLE, tile.findViewById<View>(R.id.image_suo).visibility)
            tile.performClick()
        }
        assertNull(shadowOf(locked).nextStartedActivity)
        assertFalse(ShadowDialog.getLatestDialog() is AlertDialog)
    }

    @Test
    fun s2OffWifiTheVideoDownloadsAfterConsentThenOpens() {
        val menu = open("1001")
        tiles(menu)[0].performClick()
        // On mobile data the video tile first shows a consent dialog. Confirming stores "1"
        // through Share.setGoods's counterpart getGoods.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.text_dialog_sure).performClick()
        assertEquals("1", Share.getGoods(app))
        val video = waitForStart()
        assertEquals(VideoActivity::class.java.name, video.component!!.className)
        assertEquals("lesson1001.mp4", video.getStringExtra("file"))
        assertEquals("1001", video.getStringExtra("catalog_id"))
        // Once the video screen starts, the progress text reads 100%, and the saved file matches
        // the server file's size.
        assertEquals("100%", menu.findViewById<TextView>(R.id.text_jindu).text.toString())
        assertEquals(Backend.server.file("lesson1001.mp4").size.toLong(), File(Constant.FILE_PATH, "lesson1001.mp4").length())
    }

    @Test
    fun s2OnWifiTheVideoDownloadsAtOnceAndAnEmptyPathIsToldOf() {
        network(ConnectivityManager.TYPE_WIFI)
        tiles(open("1401"))[0].performClick()
        // On Wi-Fi the tap goes straight to the download; the check here is only that the latest
        // dialog is not an AlertDialog.
        assertFalse(ShadowDialog.getLatestDialog() is AlertDialog)
        assertEquals("lesson1401.mp4", waitForStart().getStringExtra("file"))

        // With lesson 1001's void_path cleared in the server db, a newly opened menu for it shows
        // a toast instead of downloading.
        lesson("1001").addProperty("void_path", "")
        tiles(open("1001"))[0].performClick()
        assertEquals("暂未上传视频", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun s2BackFromPracticeTheVideoStillDownloadsAndOpensAndLeavingUnregisters() {
        network(ConnectivityManager.TYPE_WIFI)
        val menu = open("1001")
        tiles(menu)[1].performClick()
        assertEquals(QuestionActivity::class.java.name, shadowOf(menu).nextStartedActivity.component!!.className)
        // Takes the menu back through stop and restart as if returning from practice. The tiles
        // are reloaded, so the wait is on collectList1 reaching three entries again.
        opened[0].pause().stop().restart().resume()
        Backend.waitFor("the tiles again") { menu.collectList1.size == 3 }
        tiles(menu)[0].performClick()
        assertEquals("lesson1001.mp4", waitForStart().getStringExtra("file"))
        // Removed from opened before it is destroyed, so tearDown does not destroy it a second
        // time.
        opened.removeAt(0).pause().stop().destroy()
        assertFalse(EventBus.getDefault().isRegistered(menu))
    }

    private fun open(catalog: String): StudyActivity1 {
        val intent = Intent(app, StudyActivity1::class.java).putExtra("title", "课").putExtra("course_id", "1")
            .putExtra("catalog_id", catalog).putExtra("void_path", "")
        val menu = Robolectric.buildActivity(StudyActivity1::class.java, intent).setup().also { opened.add(it) }.get()
        Backend.waitFor("the tiles") { tiles(menu).isNotEmpty() }
        return menu
    }

    private fun tiles(menu: StudyActivity1): List<View> {
        // Idling 50 ms lets posted layout and adapter work run before the children are read; only
        // rows that are laid out are returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        val list = menu.findViewById<RecyclerView>(R.id.recycler_message)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun waitForStart(): Intent {
        var next: Intent? = null
        // Each poll consumes one recorded intent from the application shadow and keeps it in next,
        // so the first one seen is the one returned.
        Backend.waitFor("the video screen") { next = shadowOf(app).nextStartedActivity; next != null }
        return next!!
    }

    /**
     * Flattens the lessons of every chapter of every course and returns the lesson with the
     * matching id; first() throws if there is none. Edits go into the object held by the server
     * db.
     */
    private fun lesson(id: String): JsonObject = Backend.server.db("courses").getAsJsonArray("courses").flatMap { c ->
        c.asJsonObject.getAsJsonArray("chapters").flatMap { it.asJsonObject.getAsJsonArray("lessons") }
    }.first { it.asJsonObject.get("id").asString == id }.asJsonObject

    private fun network(type: Int) {
        val manager = app.getSystemService(ConnectivityManager::class.java)
        // Reports a connected network of the given type, with subtype 0 and marked available; the
        // app reads this to tell Wi-Fi from mobile.
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED))
    }
}
