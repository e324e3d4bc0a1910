/*
 * Plays lesson 1001's video to its end in VideoActivity and answers the seven topics that follow.
 * watch() writes the video file, sets void_time to 1, starts playback and waits for all seven
 * topics and the topic panel. answer() switches on topic_id: 1 fills edit boxes, 2 taps choice
 * rows by index, 3 runs the pin sequence, and any other value picks named items in a dialog. Every
 * branch except pin then presses btn_question_next. Each answer waits for position to move past
 * the topic shown, and the main test loops until the activity finishes and opens
 * QuestionAnswerActivity.
 */
package com.valtavia.wxl.musicapp.ui.main.activity

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.valtavia.wxl.musicapp.Backend
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.rows
import com.valtavia.wxl.musicapp.text
import com.valtavia.wxl.musicapp.download.Constant
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

/** The topics after a lesson's video (lesson 1001: 101 fill-in, 102 choice, 103 pin, 104 fill-in, 105 排, 106 多, 107 键). */
@RunWith(RobolectricTestRunner::class)
class VideoTopicsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Keyed by topic id (info_2.id); 103 has no entry because the pin topic is answered by taps,
     * and a missing key gives an empty list. Topic 102's "0" is a row index.
     */
    private val right = mapOf(101 to listOf("4"), 102 to listOf("0"), 104 to listOf("二分音符"),
        105 to listOf("全音符", "二分音符", "四分音符", "八分音符"), 106 to listOf("4/4", "3/4"), 107 to listOf("sol", "do", "mi"))

    @Before
    fun setUp() {
        Backend.start()
        Backend.login(1)
        // Removing "free" first means the value of 3 seen at the end was written during this run.
        Backend.server.db("study").getAsJsonObject("progress").getAsJsonObject("1").getAsJsonObject("1001").remove("free")
    }

    /** Opens lesson 1001's downloaded video as StudyActivity1 does and plays its last second; the topics follow. */
    private fun watch(): VideoActivity {
        val file = File(Constant.FILE_PATH, "lesson1001.mp4")
        file.parentFile!!.mkdirs()
        file.writeBytes(Backend.server.file("lesson1001.mp4"))
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(60000, 0))
        Backend.server.db("videos").getAsJsonObject("1001").addProperty("void_time", 1)
        val intent = Intent(app, VideoActivity::class.java).putExtra("course_id", "1").putExtra("catalog_id", "1001")
            .putExtra("type", 1).putExtra("void_path", "").putExtra("file", file.name)
        val video = Robolectric.buildActivity(VideoActivity::class.java, intent).setup().get()
        // start_time mirrors the server's void_time of 1 once the video's data has loaded.
        Backend.waitFor("the video's data") { video.start_time == 1 }
        video.findViewById<View>(R.id.image_video_start).performClick()
        Backend.waitFor("the topics") { video.arrayList.size == 7 }
        assertEquals(View.VISIBLE, video.findViewById<View>(R.id.linear_topic).visibility)
        assertEquals("4/4拍的每一小节有几拍？", text(video.window.decorView, R.id.text_question))
        return video
    }

    /** Picks piece [i] of the part shown; half a second later the panel is ready again, at part [next]. */
    private fun piece(video: VideoActivity, i: Int, next: Int) {
        // Taps piece i of the pin list, then waits until the back control can be tapped again and
        // the prompt names part next.
        rows(video.findViewById(R.id.recycler_pin))[i].performClick()
        Backend.waitFor("part $next") {
            video.findViewById<View>(R.id.linear_pin_left).isClickable && text(video.window.decorView, R.id.text_title_count) == "请输入第${next}部分"
        }
    }

    /** The pin topic: its melody heard, assembled part by part (part 2 chosen again after going back), then sent. */
    private fun pin(video: VideoActivity) {
        // Registers a 1000 ms duration for the topic's audio so the shadow player can play the
        // melody that image_yinxiao starts.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.info_2!!.audio), ShadowMediaPlayer.MediaInfo(1000, 0))
        video.findViewById<View>(R.id.image_yinxiao).performClick()
        Backend.waitFor("the melody") { video.mMediaPlayer.isPlaying }
        piece(video, 0, 2)
        piece(video, 1, 3)
        // Going back returns to part 2; piece 1 is then chosen again, and part 3 is answered with
        // piece 2.
        video.findViewById<View>(R.id.linear_pin_left).performClick()
        assertEquals("请输入第2部分", text(video.window.decorView, R.id.text_title_count))
        piece(video, 1, 3)
        rows(video.findViewById(R.id.recycler_pin))[2].performClick()
        video.findViewById<View>(R.id.btn_question_next1).performClick()     // not sent while the part moves on
        Backend.waitFor("the last part") { video.findViewById<View>(R.id.linear_pin_left).isClickable }
        Backend.settle()
        // The early press left position at 2, the pin topic. The three parts hold statuses 1, 5
        // and 9, so only the second press sends.
        assertEquals(2, video.position)
        assertEquals(listOf(1, 5, 9), video.array_pin.map { it.status })
        video.findViewById<View>(R.id.btn_question_next1).performClick()
    }

    /** Answers the topic shown with [answer] (box texts, choice indexes, item names) and waits for the next. */
    private fun answer(video: VideoActivity, answer: List<String>) {
        // The position is captured first so that the wait below ends only once a later topic is
        // shown.
        val shown = video.position
        when (video.topic_id) {
            // Fills each fill-in row with answer[i]; an answer list shorter than the row count
            // throws IndexOutOfBoundsException.
            1 -> rows(video.findViewById(R.id.recycler_question)).forEachIndexed { i, row -> row.findViewById<EditText>(R.id.edit_question).setText(answer[i]) }
            2 -> answer.forEach { rows(video.findViewById(R.id.recycler_xuan))[it.toInt()].performClick() }
            3 -> pin(video)
            else -> {
                val dialog = ShadowDialog.getLatestDialog()
                // Picks each named item in the dialog's list, then confirms; first() throws if no
                // row carries that name.
                answer.forEach { name -> rows(dialog.findViewById(R.id.recycler_zu)).first { text(it, R.id.text_name) == name }.performClick() }
                dialog.findViewById<View>(R.id.text_zu_sure).performClick()
            }
        }
        // The pin branch has already pressed its own next button, btn_question_next1.
        if (video.topic_id != 3) video.findViewById<View>(R.id.btn_question_next).performClick()
        Backend.waitFor("the answer") { video.position > shown }
    }

    @Test
    fun theVideosEndBringsItsTopicsAnsweredAllRightTheResultPasses() {
        val video = watch()
        // The loop ends once VideoActivity finishes after the last topic; every topic is answered
        // from right.
        while (!video.isFinishing) answer(video, right[video.info_2!!.id] ?: listOf())
        val result = shadowOf(video).nextStartedActivity
        assertEquals(QuestionAnswerActivity::class.java.name, result.component!!.className)
        assertEquals(1, result.getIntExtra("type", 0))
        val answers = Backend.server.db("topics").getAsJsonObject("practices").getAsJsonObject(result.getStringExtra("practice_id")).getAsJsonObject("answers")
        // Every stored answer of the practice is 1, so the distinct values reduce to that single
        // value.
        assertEquals(listOf(1), answers.entrySet().map { it.value.asInt }.distinct())
        val qaa = Robolectric.buildActivity(QuestionAnswerActivity::class.java, result).setup().get()
        Backend.waitFor("the result") { qaa.info != null }
        assertEquals("7/7", text(qaa.window.decorView, R.id.text_answer))
        // After all seven answers are right, the result shows 7/7, and the lesson's free progress
        // for user 1 is 3.
        assertEquals(3, Backend.server.db("study").getAsJsonObject("progress").getAsJsonObject("1").getAsJsonObject("1001").get("free").asInt)
    }

    @Test
    fun anEmptyAnswerIsNotSent() {
        val video = watch()
        // The first topic is a fill-in; pressing next with its boxes empty only shows a toast.
        // Nothing moves on, and the practice, which already exists on the server, keeps no
        // answers.
        video.findViewById<View>(R.id.btn_question_next).performClick()
        assertEquals("请先完成作答", ShadowToast.getTextOfLatestToast())
        Backend.settle()
        assertEquals(0, video.position)
        assertEquals(0, Backend.server.db("topics").getAsJsonObject("practices").getAsJsonObject(video.practice_id).getAsJsonObject("answers").size())
    }
}
