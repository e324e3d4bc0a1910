/*
 * Covers the update prompt at MainActivity start and the manual check in SettingActivity. The
 * first two tests set vsersion_code of the "settings" db's version entry "1" to 2, and then expect
 * the update dialog: after a storage permission request (code 2345) when permission is missing, or
 * at once when it was granted beforehand. The dialog's button1 downloads musicapp.apk to a fixed
 * folder, compared byte for byte with the server's copy, and button2 closes it and leaves the main
 * screen in use. updateDialog() finds the dialog as the last showing one that has a button1.
 */
package com.valtavia.wxl.musicapp.ui.main

import android.Manifest
import android.app.Dialog
import android.content.pm.PackageManager
import android.os.Environment
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.google.gson.JsonObject
import com.valtavia.wxl.musicapp.Backend
import com.valtavia.wxl.musicapp.MainActivity
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.row
import com.valtavia.wxl.musicapp.text
import com.valtavia.wxl.musicapp.ui.user.activity.SettingActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** M1: the update check at start (MainActivity) and in the settings. */
@RunWith(RobolectricTestRunner::class)
class UpdateCheckTest {
    /**
     * Used to assert the request, to grant, and to answer the request; assertArrayEquals compares
     * in order, so the order must match what MainActivity asks for.
     */
    private val storage = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    @Before
    fun setUp() {
        Backend.start()
        Backend.login(1)
    }

    @Test
    fun m1NewerVersionAsksForStorageThenShowsTheUpdateDialogWhoseButtonDownloadsTheApk() {
        (Backend.server.db("settings").getAsJsonObject("version").get("1") as JsonObject).addProperty("vsersion_code", 2)
        // Starting MainActivity runs the start-up check against the vsersion_code that was just
        // raised.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Backend.waitFor("the permission request") { shadowOf(main).lastRequestedPermission != null }
        assertEquals(2345, shadowOf(main).lastRequestedPermission.requestCode)
        assertArrayEquals(storage, shadowOf(main).lastRequestedPermission.requestedPermissions)

        // Robolectric does not answer permission requests itself, so the test grants both
        // permissions on the application shadow. It then calls onRequestPermissionsResult with the
        // same code and arrays.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*storage)
        main.onRequestPermissionsResult(2345, storage, intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        Backend.waitFor("the update dialog") { updateDialog() != null }
        val dialog = updateDialog()!!
        // The title and message are read as children 0 and 1 of button1's parent, which ties the
        // test to that layout.
        val texts = (dialog.findViewById<TextView>(android.R.id.button1).parent as android.view.ViewGroup)
        assertEquals("版本更新", (texts.getChildAt(0) as TextView).text)
        assertEquals("修复已知问题", (texts.getChildAt(1) as TextView).text)

        dialog.findViewById<TextView>(android.R.id.button1).performClick()
        // The download goes under the public Pictures directory in ALLEN/MusicApp. The test waits
        // until the file reaches the server file's size, then compares the bytes.
        val apk = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/ALLEN/MusicApp/", "musicapp.apk")
        Backend.waitFor("the download") { apk.length() == Backend.server.file("musicapp.apk").size.toLong() }
        assertArrayEquals(Backend.server.file("musicapp.apk"), apk.readBytes())
    }

    @Test
    fun m1LaterClosesTheDialogAndTheMainScreenShowsItsTabsAndCoursesAgain() {
        (Backend.server.db("settings").getAsJsonObject("version").get("1") as JsonObject).addProperty("vsersion_code", 2)
        // Granting before MainActivity starts skips the request step, so the update dialog is the
        // first thing to wait for.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*storage)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        Backend.waitFor("the update dialog") { updateDialog() != null }
        updateDialog()!!.findViewById<TextView>(android.R.id.button2).performClick()
        Backend.settle()
        assertNull(updateDialog())
        assertFalse(main.isFinishing)
        // After the dialog closes, the ViewPager holds three pages, and recycler_message must be
        // shown with both course cards.
        assertEquals(3, main.findViewById<ViewPager>(R.id.viewpager).adapter!!.count)
        val list = main.findViewById<RecyclerView>(R.id.recycler_message)
        Backend.waitFor("the course cards") { list.isShown && list.adapter?.itemCount == 2 }
        assertEquals("乐理基础入门", text(row(list, 0), R.id.text_main_title))
    }

    @Test
    fun m1SettingsCheckSaysTheAppIsUpToDate() {
        // With the version entry left unchanged, the settings check only shows a toast and opens
        // no dialog.
        val settings = Robolectric.buildActivity(SettingActivity::class.java).setup().get()
        settings.findViewById<android.view.View>(R.id.relative_setting_update).performClick()
        Backend.settle()
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast())
        assertNull(updateDialog())
    }

    /**
     * Matches any showing dialog that has a button1, not only the update dialog; returns null when
     * none is showing.
     */
    private fun updateDialog(): Dialog? = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<TextView>(android.R.id.button1) != null }
}
