/*
 * Tests for the user tab's summary and for EditInfoActivity, all run against the backend seeded
 * for user 1. The summary test writes a VIP expiry into the server before the tab opens, then
 * checks each summary text. The leaving test switches tabs before the profile lands and then
 * checks the name still appears. The edit test changes sex, uploads an avatar through a faked
 * picker result, and renames the user. It then checks the server's stored profile, and the tab's
 * name after MainActivity pauses and resumes.
 */
package com.valtavia.wxl.musicapp.ui.user

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.entity.LocalMedia
import com.valtavia.wxl.musicapp.Backend
import com.valtavia.wxl.musicapp.MainActivity
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.ui.user.activity.EditInfoActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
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
import java.time.LocalDate

@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest {
    @Before
    fun setUp() {
        Backend.start()
        Backend.login(1)
    }

    @Test
    fun summaryShowsNameLevelStudyTimeAndVip() {
        Backend.server.db("study").getAsJsonObject("vip").addProperty("1", System.currentTimeMillis() / 1000 + 5 * 86400)
        val tab = userTab()
        assertEquals("小音", tab.text(R.id.text_user_name))
        assertEquals("Lv2", tab.text(R.id.text_user_leave))
        // The date-time, level and study total come from the seeded profile and study data.
        assertEquals("2027-01-15 20:00", tab.text(R.id.text_user_content))
        assertEquals("70", tab.text(R.id.text_user_total))
        assertEquals("VIP会员，${LocalDate.now().plusDays(5)}到期", tab.text(R.id.text_vip_status))
    }

    @Test
    fun leavingTheTabBeforeItsProfileArrives() {
        val screen = Robolectric.buildActivity(MainActivity::class.java).setup()
        Backend.settle()
        // Person, then main, is tapped before settling, so the profile reply arrives while another
        // tab is shown; userTab(screen) then reopens the person tab and waits for the name.
        screen.get().findViewById<View>(R.id.bottom_person).performClick()
        screen.get().findViewById<View>(R.id.bottom_main).performClick()
        Backend.settle()
        assertEquals("小音", userTab(screen).text(R.id.text_user_name))
    }

    @Test
    fun editInfoUploadsTheAvatarAndSavesNameAndSex() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val tab = userTab(main)
        val edit = tab.open(R.id.relative_user_edit, EditInfoActivity::class.java)
        // The profile fills the form only after setup, so the test waits for the name before
        // editing.
        Backend.waitFor("the profile") { edit.text(R.id.edit_info_name) == "小音" }

        edit.findViewById<View>(R.id.relative_edit_sex).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.linear_edit_man).performClick()
        // The sex text is checked without settling, so the dialog choice updates the form locally.
        assertEquals("男", edit.text(R.id.text_info_sex))

        // The permission is granted first so that the head tap can go on to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        edit.findViewById<View>(R.id.relative_edit_head).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.linear_edit_woman).performClick()
        val picker = shadowOf(edit).nextStartedActivityForResult
        // A four-byte temp file is given as both path and compressPath, with isCompressed true. It
        // reaches the screen through receiveResult with the intent the picker was started from.
        val photo = File.createTempFile("head", ".jpg").apply { writeBytes(byteArrayOf(1, 2, 3, 4)) }
        val picked = LocalMedia().apply { path = photo.path; compressPath = photo.path; isCompressed = true }
        shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra(PictureConfig.EXTRA_RESULT_SELECTION, arrayListOf(picked)))
        Backend.settle()
        // The server stores the upload as upload1.jpg, which is compared byte for byte with the
        // picked file.
        assertArrayEquals(photo.readBytes(), Backend.server.file("upload1.jpg"))

        edit.findViewById<EditText>(R.id.edit_info_name).setText("音音")
        // Tapping btn_edit_logout sends the save; after the toast the screen is expected to be
        // finishing.
        edit.findViewById<View>(R.id.btn_edit_logout).performClick()
        Backend.waitFor("the save") { ShadowToast.getTextOfLatestToast() == "保存成功" }
        assertTrue(edit.isFinishing)
        val profile = Backend.server.db("profiles").getAsJsonObject("profiles").getAsJsonObject("1")
        assertTrue(profile.get("head_icon_path").asString.endsWith("/files/upload1.jpg"))
        assertEquals("男", profile.get("sex").asString)
        // After a pause and resume of MainActivity, the tab is expected to show the new name.
        main.pause().resume()
        Backend.waitFor("the new name") { tab.text(R.id.text_user_name) == "音音" }
    }
}
