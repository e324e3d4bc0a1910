/*
 * Hosts three pages in a view pager switched by a bottom radio group, and on start asks a version
 * endpoint whether a newer build exists. checkNew posts a JSON request, and handler reads the
 * reply. An empty reply hides the pager and shows a retry area. A reply whose data holds a version
 * number above the installed one calls check once write-storage permission is held; otherwise it
 * requests storage permissions and resumes in onRequestPermissionsResult. check builds the
 * download task from filePath and content, which handler must set first.
 */
package com.valtavia.wxl.musicapp

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Environment
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.widget.RadioGroup

import androidx.core.app.ActivityCompat

import com.valtavia.wxl.musicapp.base.Config
import com.valtavia.wxl.musicapp.base.MainPagerAdapter
import com.valtavia.wxl.musicapp.base.ProActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import com.wt.weiutils.utils.AppManager
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.ValuesUtils
import com.wt.weiutils.version.callback.OnCancelListener
import com.wt.weiutils.version.v2.AllenVersionChecker
import com.wt.weiutils.version.v2.builder.DownloadBuilder
import com.wt.weiutils.version.v2.builder.UIData
import com.wt.weiutils.version.v2.callback.RequestVersionListener

import kotlinx.android.synthetic.main.activity_main.*

import org.json.JSONException
import org.json.JSONObject

class MainActivity : ProActivity() {

    private var mRxPermission: RxPermissions? = null
    /**
     * Download task created by check, kept so the download path, cancel listener and dialog can be
     * set on it after request returns.
     */
    private var builder: DownloadBuilder? = null
    /**
     * Latest version data from the server reply, set in handler and read by check and crateUIData;
     * filePath serves both as the request URL and the download URL.
     */
    var vsersion_code: Int = 0
    var content: String = ""
    var filePath: String? = null

    /**
     * Time in milliseconds of the last back press that showed the hint; starting at zero means the
     * first press always shows it.
     */
    private var exitTime = 0L
    private var adapter: MainPagerAdapter? = null

    override fun setContentView(): Int {
        return R.layout.activity_main
    }

    override fun initView() {
        checkNew()
        // The retry area is visible only after an empty reply, and a click reruns the same version
        // request.
        linear_no_internet.setOnClickListener {
            checkNew()
        }
    }

    /**
     * Sends {"platform":"1"} to Config.VERSION_URL, passing Config.VERSION_CODE and handler so the
     * reply can come back through handler tagged with that code.
     */
    private fun checkNew() {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("platform", "1")
            HttpUtil.getInstance().postJson(Config.VERSION_URL, jsonObject.toString(), Config.VERSION_CODE,"",handler)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Asks for read and write storage together; the answer arrives in onRequestPermissionsResult
     * under the given code, and only 2345 resumes the update.
     */
    fun checkPhoto(code: Int) {
        ActivityCompat.requestPermissions(this,
            arrayOf(
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ), code)
    }

    override fun initData() {
        initPager()
    }

    private fun initPager() {
        adapter = MainPagerAdapter(supportFragmentManager, "")
        viewpager.adapter = adapter
        viewpager.offscreenPageLimit = 0
        // The tab is checked before the listener is attached, so this first selection does not
        // move the pager.
        bottom_main.isChecked = true
        viewpager.currentItem = 0
        // Maps each tab button to a page index without scroll animation; other ids are ignored.
        radio_group.setOnCheckedChangeListener { _: RadioGroup, id: Int ->
            when (id) {
                R.id.bottom_main -> viewpager.setCurrentItem(0, false)
                R.id.bottom_study -> viewpager.setCurrentItem(1, false)
                R.id.bottom_person -> viewpager.setCurrentItem(2, false)
                else -> {
                }
            }
        }
    }

    override fun initListener() {

    }

    override fun handler(msg: Message) {
        // msg.obj is cast to String before what is checked, so every message reaching here must
        // carry a String.
        val obj = msg.obj as String
        if (msg.what == Config.VERSION_CODE) {
            // An empty reply counts as no network: the pager is hidden and the retry area shown.
            if (obj != "") {
                viewpager.visibility = View.VISIBLE
                linear_no_internet.visibility = View.GONE
                try {
                    val `object` = JSONObject(obj)
                    val code = `object`.optInt("code")
                    if (code == 200) {
                        val data = `object`.optString("data")
                        // optString gives the text "null" for a JSON null and "" for a missing
                        // key, so both skip the update check.
                        if (data != "" && data != "null") {
                            val jsonObject = `object`.optJSONObject("data")!!
                            vsersion_code = jsonObject.optInt("vsersion_code")
                            content = jsonObject.optString("content")
                            filePath = jsonObject.optString("file_url")
                            // Example: server 12 against installed 11 starts the update; equal or
                            // lower does nothing, and a missing vsersion_code reads as 0.
                            if (vsersion_code > packageCode(this)) {
                                if (ActivityCompat.checkSelfPermission(this,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE) === PackageManager.PERMISSION_GRANTED
                                ) {
                                    //判断有没有权限
                                    check()
                                } else {
                                    // Without write permission the update waits for
                                    // onRequestPermissionsResult under code 2345.
                                    checkPhoto(2345)
                                }
                            }
                        }
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            } else {
                viewpager.visibility = View.GONE
                linear_no_internet.visibility = View.VISIBLE
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 2345) {
            //版本升级权限
            if (grantResults.size > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                check()
            }
        } else if (requestCode == 200) {
            if (ActivityCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE) === PackageManager.PERMISSION_GRANTED
            ) {
                //判断有没有权限
                check()
            } else {
                checkPhoto(2345)
            }
        }
    }

    /**
     * Returns the installed versionCode, or 0 if the package lookup fails, so then any server
     * version above 0 counts as newer.
     */
    private fun packageCode(context: Context): Int {
        val manager = context.packageManager
        var code = 0
        try {
            val info = manager.getPackageInfo(context.packageName, 0)
            code = info.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return code
    }

    /**
     * The success callback ignores the result body and builds the dialog from the content and
     * filePath saved by handler.
     */
    private fun check() {
        builder = AllenVersionChecker
            .getInstance()
            .requestVersion()
            .setRequestUrl(filePath)
            .request(object : RequestVersionListener {
                override fun onRequestVersionSuccess(result: String): UIData {
                    return crateUIData()
                }

                override fun onRequestVersionFailure(message: String) {
                    log("message------------>$message")
                }
            })
        // Downloaded files go to an ALLEN/MusicApp folder inside the public Pictures directory.
        builder!!.downloadAPKPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
            .toString() + "/ALLEN/MusicApp/"
        // Cancelling the update rebuilds the pager with a new adapter and returns it to the first
        // tab.
        builder!!.setOnCancelListener(object :OnCancelListener{
            override fun onCancel() {
               initPager()
            }
        })
        builder!!.executeMission(this)
        builder!!.setCustomVersionDialogListener(Apps.createCustomDialogTwo())
    }

    /**
     * Dialog data: a fixed title, the download URL from filePath and the release notes from
     * content.
     */
    private fun crateUIData(): UIData {
        val uiData = UIData.create()
        uiData.title = "版本更新"
        uiData.downloadUrl = filePath
        uiData.content = content
        return uiData
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
            // Example: presses at 10000 ms and 11500 ms exit; at 10000 and 12500 the second press
            // only shows the hint again and restarts the window.
            if (System.currentTimeMillis() - exitTime > 2000) {
                showToastShort(ValuesUtils.getString(this, R.string.exit) + applicationInfo.loadLabel(
                    packageManager))
                exitTime = System.currentTimeMillis()
            } else {
                // Closes this activity, every activity AppManager tracks, then terminates the app
                // object and kills the process.
                finish()
                AppManager.getInstance().finishAllActivity()
                Apps.getApps().onTerminate()
                android.os.Process.killProcess(android.os.Process.myPid())
            }
            // Back key presses are always consumed here, so the default back handling never runs
            // for them.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

}
