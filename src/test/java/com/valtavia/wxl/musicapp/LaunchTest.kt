/*
 * Robolectric tests of the launch flow, run against the local Backend server, which setUp restarts
 * before each test so its state is seeded anew. They cover a first launch through the guide pager
 * to the code login, a later launch through the consent dialog, and a saved session opening
 * MainActivity, whose tab pager must show only while the server answers. Native graphics mode lets
 * show() draw the guide's real pixels into target/launch.png.
 */
package com.valtavia.wxl.musicapp

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.valtavia.wxl.musicapp.ui.login.CodeActivity
import com.valtavia.wxl.musicapp.base.Share
import com.valtavia.wxl.musicapp.ui.login.GuideActivity
import com.valtavia.wxl.musicapp.ui.login.StartActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/**
 * The start: the manifest's launcher activity on a first launch, against the backend stand-in.
 * `mvn -B test -Dtest=LaunchTest` prints what the screen shows and writes target/launch.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class LaunchTest {
    @Before
    fun setUp() {
        // start() also interrupts and joins leftover Time countdown threads from an earlier test,
        // so none of them posts into this test's screens.
        Backend.start()
    }

    @Test
    fun firstLaunchShowsTheGuideWhoseLastPageLeadsToTheCodeLogin() {
        val app = RuntimeEnvironment.getApplication()
        // Resolves the launcher activity from the manifest as the home screen would; the !! fails
        // the test if the package declares none, and the same intent then builds the guide.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(GuideActivity::class.java.name, launch.component!!.className)
        val guide = Robolectric.buildActivity(GuideActivity::class.java, launch).setup().get()
        val pager = guide.findViewById<ViewPager>(R.id.viewpager)
        // The test polls until the adapter is set, since setup() may return before the guide fills
        // the pager.
        Backend.waitFor("the guide pages") { pager.adapter != null }
        assertEquals(3, pager.adapter!!.count)
        val first = guide.views[0].findViewById<ImageView>(R.id.new_image)
        // Waits for the first image to get its drawable so show() captures it drawn rather than
        // blank.
        Backend.waitFor("the first guide image") { first.drawable != null }
        show(guide)

        // Index 2 is the last of the three pages checked above; its image is the one whose tap
        // must start CodeActivity.
        pager.currentItem = 2
        guide.views[2].findViewById<ImageView>(R.id.new_image).performClick()
        assertEquals(CodeActivity::class.java.name, shadowOf(guide).nextStartedActivity.component!!.className)
    }

    @Test
    fun laterLaunchGoesThroughTheConsentDialogToTheCodeLogin() {
        val app = RuntimeEnvironment.getApplication()
        // Writing isFirstRun=false into the "share" preferences makes this a later launch;
        // commit() writes synchronously, before the activity is built.
        app.getSharedPreferences("share", Context.MODE_PRIVATE).edit().putBoolean("isFirstRun", false).commit()
        val guide = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        // nextStartedActivity also removes that intent from the shadow's queue, so later checks
        // see only newer starts.
        assertEquals(StartActivity::class.java.name, shadowOf(guide).nextStartedActivity.component!!.className)

        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        // The consent dialog is taken as the latest dialog Robolectric recorded, so
        // StartActivity's setup() must have shown it.
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.findViewById<TextView>(R.id.text_info_xieyi).text.contains("《隐私政策》"))
        dialog.findViewById<TextView>(R.id.text_order_sure).performClick()
        // Agreeing must store "111" under Share's lat key, the same value the other tests save to
        // keep the dialog away.
        assertEquals("111", Share.getLat(app))
        // Peeking leaves the intent queued for the next line's assertion, which then consumes it.
        Backend.waitFor("the code login") { shadowOf(start).peekNextStartedActivity() != null }
        assertEquals(CodeActivity::class.java.name, shadowOf(start).nextStartedActivity.component!!.className)
    }

    @Test
    fun aSavedSessionOpensTheMainScreenWhoseTabsShowOnlyWhenTheServerAnswers() {
        // Signing user 1 in on the server saves token and uid in Share, and "111" skips consent,
        // so CodeActivity must forward straight to MainActivity.
        Backend.login(1)
        Share.saveLat(RuntimeEnvironment.getApplication(), "111")
        val code = Robolectric.buildActivity(CodeActivity::class.java).setup().get()
        assertEquals(MainActivity::class.java.name, shadowOf(code).nextStartedActivity.component!!.className)

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // settle() waits until the server's busy count is zero and idles the looper, so the tab
        // requests have answered before visibility is read.
        Backend.settle()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.viewpager).visibility)
        assertEquals(View.GONE, main.findViewById<View>(R.id.linear_no_internet).visibility)
        assertEquals(3, main.findViewById<ViewPager>(R.id.viewpager).adapter!!.count)

        // With the server stopped, a fresh MainActivity's requests fail, and the no-internet panel
        // must replace the pager.
        Backend.stop()
        val offline = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Backend.waitFor("the no-internet panel") { offline.findViewById<View>(R.id.linear_no_internet).visibility == View.VISIBLE }
        assertEquals(View.GONE, offline.findViewById<View>(R.id.viewpager).visibility)
        // Restarts on the same port so later code in the run finds the server up.
        Backend.start()
    }

    /** Prints the texts and images on screen and writes a screenshot. */
    private fun show(activity: Activity) {
        // The decor view is the window's root, so both the walk and the bitmap cover the whole
        // window.
        val root = activity.window.decorView
        val lines = ArrayList<String>()
        fun walk(v: View) {
            // Hidden or gone subtrees are skipped; when takes the first matching branch, so a view
            // that is none of TextView, ImageView or ViewGroup adds nothing.
            if (v.visibility != View.VISIBLE) return
            when (v) {
                is TextView -> if (v.text.isNotEmpty()) lines.add("text: ${v.text}")
                is ImageView -> lines.add("image ${v.width}x${v.height}")
                is ViewGroup -> for (i in 0 until v.childCount) walk(v.getChildAt(i))
            }
        }
        walk(root)
        println("${activity.javaClass.simpleName} shows:\n  " + lines.joinToString("\n  "))
        // Uses the root's laid-out size; a zero width or height would make createBitmap throw.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        // The path is relative to the working directory, so a target folder must exist there, as
        // it does under a Maven build.
        File("target/launch.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("screenshot: target/launch.png")
    }
}
