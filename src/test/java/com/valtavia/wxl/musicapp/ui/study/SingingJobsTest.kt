/*
 * Exercises the singing path at four levels. First, ErrorActivity shows topic 251 from uid 1's
 * wrong-answer book; there recording is started, paused, scored and left, and the audio route
 * follows a headset. Next, the score Controller and SingController report times through a
 * Callback; then DownloadDecoder loops a song; and last, RLyricView draws karaoke lines. setUp
 * replaces the microphone with a source whose reads each take 40 ms and are counted, which paces
 * the timing assertions. Songs are byte arrays registered with Robolectric's media extractor and
 * codec shadows, and lyrics come from a zip written at run time.
 */
package com.valtavia.wxl.musicapp.ui.study

import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.content.res.AssetManager
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.media.AudioManager
import android.media.AudioRecord
import android.media.MediaFormat
import android.os.Looper
import android.view.View
import android.view.View.MeasureSpec
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonParser
import com.prirotor.music.RLyricView
import com.valtavia.wxl.musicapp.Backend
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.download.Constant
import com.valtavia.wxl.musicapp.score.Callback
import com.valtavia.wxl.musicapp.score.Controller
import com.valtavia.wxl.musicapp.score.CustomView
import com.valtavia.wxl.musicapp.score.DataBuffer
import com.valtavia.wxl.musicapp.score.DownloadDecoder
import com.valtavia.wxl.musicapp.score.SingController
import com.valtavia.wxl.musicapp.ui.main.activity.ErrorListActivity
import com.valtavia.wxl.musicapp.ui.study.activity.ErrorActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

/** S10 singing: topic 251 (lesson 1403) in uid 1's wrong-answer book, sung through the prirotor stand-in. */
@RunWith(RobolectricTestRunner::class)
class SingingJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val audio = app.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    /**
     * Written by the recording thread on each read and read by the test thread, hence volatile.
     */
    @Volatile private var reads = 0
    /**
     * The AudioRecord handed to the source provider, kept so its state can be checked after
     * pausing and after the screen is destroyed.
     */
    private var recorder: AudioRecord? = null

    @Before
    fun setUp() {
        Backend.start()
        Backend.login(1)
        // the microphone: 40 ms of silence a read
        ShadowAudioRecord.setSourceProvider { record ->
            recorder = record
            object : ShadowAudioRecord.AudioRecordSource {
                /**
                 * Returning size reports the whole buffer as filled without writing to it, and the
                 * sleep sets the 40 ms pace of reads.
                 */
                override fun readInByteArray(data: ByteArray, offset: Int, size: Int, blocking: Boolean): Int {
                    Thread.sleep(40)
                    reads++
                    return size
                }
            }
        }
    }

    /** As lesson 1403's "错题" opens the book; its singing topic tapped, shown once its files are downloaded. */
    private fun open(): ActivityController<ErrorActivity> {
        val intent = Intent(app, ErrorListActivity::class.java).putExtra("course_id", "1").putExtra("catalog_id", "1403")
        val book = Robolectric.buildActivity(ErrorListActivity::class.java, intent).setup().get()
        Backend.waitFor("the book") { book.collectList.size == 1 }
        val list = book.findViewById<RecyclerView>(R.id.recycler_coupon)
        // RecyclerView rows get view holders only during layout, so the list is measured at 1080
        // px wide with unbounded height and laid out by hand; otherwise
        // findViewHolderForAdapterPosition(0) has nothing to return.
        list.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        list.layout(0, 0, 1080, list.measuredHeight)
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // The intent the row click started becomes a new ErrorActivity controller, returned so
        // tests can run pause, stop and destroy on it.
        val screen = Robolectric.buildActivity(ErrorActivity::class.java, shadowOf(book).nextStartedActivity).setup()
        Backend.waitFor("the singing topic") { screen.get().findViewById<View>(R.id.linear_sing).visibility == View.VISIBLE }
        return screen
    }

    @Test
    fun aSingingTopicIsRecordedPausedScoredAndLeft() {
        // The Prirotor log entry must already exist before any screen is opened.
        assertTrue(ShadowLog.getLogsForTag("Prirotor").any { it.msg == "verified -1" })
        val screen = open()
        val ea = screen.get()
        // Once the screen shows the topic, its wav and vea files, named after id 251, are on disk.
        assertTrue(File(Constant.FILE_PATH, "sing251.wav").exists() && File(Constant.FILE_PATH, "sing251.vea").exists())
        ea.findViewById<View>(R.id.btn_question_next).performClick()
        assertEquals("请先完成作答", ShadowToast.getTextOfLatestToast())

        ea.findViewById<View>(R.id.image_start).performClick()
        assertEquals(View.VISIBLE, ea.findViewById<View>(R.id.image_pause).visibility)
        // More than three reads and a non-empty rec.pcm in filesDir show that recorded data
        // reached the file.
        Backend.waitFor("the recording") { reads > 3 && File(app.filesDir, "rec.pcm").length() > 0 }
        ea.findViewById<View>(R.id.image_pause).performClick()
        // 100 ms lets a read already in its 40 ms sleep finish; after that, 300 ms, room for seven
        // more reads, must add none.
        Thread.sleep(100)
        val paused = reads
        Thread.sleep(300)
        assertEquals(paused, reads)
        // Pausing stops the reads but leaves the AudioRecord in the recording state.
        assertEquals(AudioRecord.RECORDSTATE_RECORDING, recorder!!.recordingState)

        // the stand-in scores nothing: 0, below the pass mark
        ea.findViewById<View>(R.id.btn_question_next).performClick()
        Backend.waitFor("the score") { ShadowToast.getTextOfLatestToast() == "回答错误" }
        // The server keeps the score as answer "0" with status 2 under topics.last, uid 1, topic
        // 251.
        assertEquals(JsonParser.parseString("""[{"answer": "0", "status": 2}]"""), Backend.server.db("topics").getAsJsonObject("last").getAsJsonObject("1").get("251"))

        ea.findViewById<View>(R.id.image_back).performClick()
        assertTrue(ea.isFinishing)
        screen.pause().stop().destroy()
        // Destroying the screen releases the recorder, leaving it uninitialized.
        assertEquals(AudioRecord.STATE_UNINITIALIZED, recorder!!.state)
    }

    @Test
    fun theSoundFollowsAHeadset() {
        val screen = open()
        val ea = screen.get()
        // With a wired headset, starting turns the speakerphone off; after unplugging, the next
        // start turns it on and suggests headphones by toast.
        audio.isWiredHeadsetOn = true
        ea.findViewById<View>(R.id.image_start).performClick()
        assertFalse(audio.isSpeakerphoneOn)
        ea.findViewById<View>(R.id.image_pause).performClick()
        audio.isWiredHeadsetOn = false
        ea.findViewById<View>(R.id.image_start).performClick()
        assertTrue(audio.isSpeakerphoneOn)
        assertEquals("插入耳机效果更佳哦", ShadowToast.getTextOfLatestToast())
        screen.pause().stop().destroy()
    }

    /** What a score controller reports: the times, and when its files are closed. */
    private class Reported : Callback {
        /**
         * Callbacks arrive on another thread while the test thread reads, so the list is
         * copy-on-write and finished is volatile.
         */
        val times = CopyOnWriteArrayList<Long>()
        @Volatile var finished = false
        override fun onTime(time: Long) { times.add(time) }
        override fun dealFinish() { finished = true }
        override fun onInit(value: Int) {}
    }

    @Test
    fun singingAloneReportsTheTimeSungOnceARead() {
        val sung = Reported()
        val controller = Controller(app, CustomView(app), sung, "alone.vea")
        controller.start("")
        // Three times give two gaps; each read reports one time, so times such as 40, 80 and 120
        // give gaps of 40 and 40.
        Backend.waitFor("the take") { sung.times.size >= 3 }
        controller.destroy()
        // Runs main-looper tasks due within one second, so work that destroy posted there can run
        // before the wait for dealFinish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        Backend.waitFor("the files") { sung.finished }
        // 40 ms a read
        assertEquals(listOf(40L, 40L), sung.times.take(3).zipWithNext { a, b -> b - a })
    }

    /**
     * 7056 bytes is 40 ms of 44100 Hz two-channel 16-bit audio, 1764 frames of 4 bytes;
     * it.toByte() makes the bytes run 0..127, then -128..-1, and repeat.
     */
    private val song = ByteArray(7056 * 20) { it.toByte() }

    /** A song of 20 blocks of 40 ms under Constant.FILE_PATH, read by the platform's decoder as one audio track. */
    private fun song(name: String): String {
        File(Constant.FILE_PATH, name).writeBytes(song)
        // The extractor serves the file's bytes as one 44100 Hz stereo audio/mpeg track, and the
        // codec copies input to output unchanged, so the decoded PCM equals the file's bytes.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(Constant.FILE_PATH + name), MediaFormat.createAudioFormat("audio/mpeg", 44100, 2), song)
        ShadowMediaCodec.addDecoder("audio/mpeg", ShadowMediaCodec.CodecConfig(8192, 8192) { input, output -> output.put(input) })
        return name
    }

    @Test
    fun karaokeSessionsPlayTheWholeSongAndReportTheSameTimes() {
        val name = song("song.mp3")
        val sessions = (1..2).map {
            val played = Reported()
            val controller = SingController(app, CustomView(app), played)
            controller.start(name)
            var last = -1
            // Each poll sleeps 480 ms and passes once the count of times is non-zero and unchanged
            // since the previous poll, meaning the song stopped reporting; last starts at -1, so
            // the first poll never passes.
            Backend.waitFor("the song to play out") { Thread.sleep(480); val n = played.times.size; (n > 0 && n == last).also { last = n } }
            controller.destroy()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
            Backend.waitFor("the files") { played.finished }
            // Each session yields the length of music.pcm in filesDir and its first reported time;
            // both sessions must have written song.size bytes and begun at the first session's
            // first time.
            File(app.filesDir, "music.pcm").length() to played.times[0]
        }
        // every block of both streams played, and the second session's clock as the first's
        assertEquals(listOf(song.size.toLong() to sessions[0].second, song.size.toLong() to sessions[0].second), sessions)
    }

    @Test
    fun aLoopingDecoderStartsTheSongAgainAtItsEnd() {
        val decoded = DataBuffer(44100)
        val decoder = DownloadDecoder(app, decoded, DataBuffer(44100), true)
        // The last constructor argument is true, the looping case; song writes loop.mp3 and
        // registers it with the shadows.
        decoder.startPlay1(song("loop.mp3"))
        val block = ByteArray(7056)
        var played = 0
        // Each poll drains the buffer in 7056-byte blocks; one pass decodes exactly song.size
        // bytes, so a total above that proves the decoder started over.
        Backend.waitFor("a second round") { while (decoded.getData(block)) played += block.size; played > song.size }
        decoder.stopPlay()
    }

    /** What [view] draws at [ms]: each lyric line's baseline and the share of it filled red. */
    private fun drawn(view: RLyricView, ms: Long): Map<String, Pair<Float, Float>> {
        val lines = mutableMapOf<String, Pair<Float, Float>>()
        view.setMs(ms)
        view.draw(object : Canvas() {
            override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
                // The second stop of the LinearGradient, read from its mPositions field by
                // reflection, is the filled share; text drawn without a gradient counts as 0.
                lines[text] = y to ((paint.shader as? LinearGradient)?.let { ReflectionHelpers.getField<FloatArray>(it, "mPositions")[1] } ?: 0f)
            }
        })
        return lines
    }

    @Test
    fun aLyricLineFillsAsItsWordsAreSungAndTheNextSongStartsAtTheTop() {
        // four lines 2 s apart, each of two words sung 0.5-1 s and 1-1.5 s after the line starts
        val apk = File(app.cacheDir, "lyrics.apk")
        ZipOutputStream(apk.outputStream()).use { zip ->
            zip.putNextEntry(ZipEntry("assets/song.lrc"))
            // Line it starts at 1000 + 2000·it ms, so the four lines start at 1000, 3000, 5000 and
            // 7000 ms.
            zip.write((0..3).joinToString("\n") { "[${1000 + 2000 * it},1000]<500,500,0>${"一三五七"[it]}<1000,500,0>${"二四六八"[it]}" }.toByteArray())
        }
        val assets = AssetManager().apply { addAssetPath(apk.path) }
        // The wrapper hands the view this AssetManager, so init reads song.lrc from the zip.
        val view = RLyricView(object : ContextWrapper(app) { override fun getAssets() = assets }, null)
        view.measure(MeasureSpec.makeMeasureSpec(700, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(240, MeasureSpec.EXACTLY))
        // The 700 × 240 box gives the view a size and a middle to scroll its lines against.
        view.layout(0, 0, 700, 240)
        view.init("song.lrc")
        val first = drawn(view, 2400).getValue("一二")
        // At 2400 ms line one is 1400 ms in. Its first word (500–1000 ms) is fully sung, half the
        // line. Its second word (1000–1500 ms) is 400 of its 500 ms through, adding 0.4 of that
        // half, for 0.9.
        assertEquals(0.9f, first.second, 0.01f)
        // the second line has begun, its first word not yet
        val unsung = drawn(view, 3200).getValue("三四").second
        // the third line is below the middle: the lines scroll up
        drawn(view, 5200)
        // The first draw at 5200 ms, 200 ms into the third line, is followed by a 600 ms wait; a
        // second draw at the same time must then show line one higher, with a smaller y.
        Thread.sleep(600)
        assertTrue(drawn(view, 5200).getValue("一二").first < first.first)

        // At 3200 ms line two was 200 ms in, before its first word at 500 ms, hence 0; init with
        // the same file must put line one back on its first baseline.
        view.init("song.lrc")
        // the second line was not filled, and the next song's first line stands where the first song's did
        assertEquals(listOf(0f, first.first), listOf(unsung, drawn(view, 0).getValue("一二").first))
    }
}
