/*
 * Plays a downloaded lesson video in VideoActivity from a saved position to the end of its
 * required watch time. Along the way it checks the countdown, the play/pause button, the server's
 * progress and collections, and what is saved once the screen is destroyed. The test writes the
 * server's lesson 2001 file into Constant.FILE_PATH and gives it a 60000 ms duration for the
 * shadow player. It stores a saved position of 3000 under "javaBean" and sets the server's
 * void_time to 1. After that it taps through the screen in order, and finally reads the stored
 * list and the server's study log and study_number.
 */
package com.valtavia.wxl.musicapp.ui.main.activity

import android.content.Intent
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.Gson
import com.valtavia.wxl.musicapp.Backend
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Share
import com.valtavia.wxl.musicapp.download.Constant
import com.valtavia.wxl.musicapp.info.VideoFileInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import org.salient.artplayer.MediaPlayerManager
import java.io.File
import java.time.LocalDate

/** The video screen as StudyActivity1 opens it with a downloaded lesson video. */
@RunWith(RobolectricTestRunner::class)
class VideoJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        Backend.start()
        Backend.login(1)
    }

    @Test
    fun playsFromTheSavedPositionCountsDownSavesAndReports() {
        val file = File(Constant.FILE_PATH, "lesson2001.mp4")
        file.parentFile!!.mkdirs()
        file.writeBytes(Backend.server.file("lesson2001.mp4"))
        // Registers a 60000 ms duration for the file's path so that ShadowMediaPlayer can prepare
        // this data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(60000, 0))
        // The saved entry is matched by file name; the player is then expected to stand at 3500,
        // not the stored 3000.
        Share.setDataList(app, "javaBean", listOf(VideoFileInfo().apply { video_path = file.name; video_time = 3000 }))
        // A void_time of 1 makes the countdown ask for one second of watching.
        Backend.server.db("videos").getAsJsonObject("2001").addProperty("void_time", 1)
        val intent = Intent(app, VideoActivity::class.java).putExtra("course_id", "2").putExtra("catalog_id", "2001")
            .putExtra("type", 1).putExtra("void_path", "").putExtra("file", file.name)
        val controller = Robolectric.buildActivity(VideoActivity::class.java, intent).setup()
        val video = controller.get()
        val countdown = video.findViewById<TextView>(R.id.text_video_time)
        Backend.waitFor("the video's data") { countdown.text.toString() == "还需观看1秒" }
        assertEquals("黑键与白键", video.findViewById<TextView>(R.id.text_video_title).text.toString())
        Backend.waitFor("the saved position") { MediaPlayerManager.instance().currentPosition == 3500L }

        val play = video.findViewById<ImageView>(R.id.image_video_start)
        // The first tap starts playback and sets the video_start drawable. Once the countdown
        // reads as finished, the server's progress for lesson 2001 holds vedio 3.
        play.performClick()
        assertEquals(R.drawable.video_start, shadowOf(play.drawable).createdFromResId)
        Backend.waitFor("the countdown's end") { countdown.text.toString() == "已看完" }
        Backend.settle()
        val study = Backend.server.db("study")
        assertEquals(3, study.getAsJsonObject("progress").getAsJsonObject("1").getAsJsonObject("2001").get("vedio").asInt)
        // The second tap pauses: start turns false, the icon switches to videp_stop, and the
        // position at that moment becomes the expected saved time.
        play.performClick()
        val playedTo = MediaPlayerManager.instance().currentPosition
        assertTrue(playedTo >= 3500)
        assertFalse(video.start)
        assertEquals(R.drawable.videp_stop, shadowOf(play.drawable).createdFromResId)

        // Child 2 of the title bar is the collect toggle. Tapping it once stores 2001 in user 1's
        // video collection, and tapping it again empties that collection.
        val collect = video.findViewById<ViewGroup>(R.id.titleBar).getChildAt(2) as TextView
        assertEquals("收藏", collect.text.toString())
        collect.performClick()
        Backend.waitFor("the collection") { collect.text.toString() == "已收藏" }
        val collected = study.getAsJsonObject("collections").getAsJsonObject("1").getAsJsonArray("video")
        assertEquals(listOf(2001), collected.map { it.asInt })
        collect.performClick()
        Backend.waitFor("the collection taken back") { collect.text.toString() == "收藏" }
        assertEquals(0, collected.size())

        // Winding the activity down saves the position: the stored list, turned back into
        // VideoFileInfo via VideoFileListTypeToken, holds one entry at playedTo.
        controller.pause().stop().destroy()
        Backend.settle()
        val saved = Gson().toJson(Share.getDataList<Any>(app, "javaBean"))
        assertEquals(listOf(playedTo), Gson().fromJson<ArrayList<VideoFileInfo>>(saved, VideoFileListTypeToken().type).map { it.video_time })
        val profile = Backend.server.db("profiles").getAsJsonObject("profiles").getAsJsonObject("1")
        // Today's study_log entry for user 1 is at least 1, and the lesson's study_number is
        // exactly 41 afterwards.
        assertTrue(profile.getAsJsonObject("study_log").get(LocalDate.now().toString()).asInt >= 1)
        assertEquals(41, Backend.server.db("videos").getAsJsonObject("2001").get("study_number").asInt)
    }
}
