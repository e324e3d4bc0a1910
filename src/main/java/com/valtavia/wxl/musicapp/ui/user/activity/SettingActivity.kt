/*
 * Settings screen: it shows the state of two checkboxes read from Share, the service number and
 * two cache sizes, and wires each row to clearing a cache, opening another screen, checking for a
 * new version, logging out or cancelling the account. initData fills the starting state from Share
 * and the launching intent, and initListener measures the caches and attaches every listener.
 * Network calls go through HttpUtil with a request code and this activity's handler, and their
 * replies come back to handler(msg), which branches on msg.what. A newer server version leads to
 * check(), which reads the filePath and content fields that handler stored. Calling the service
 * number needs CALL_PHONE, requested with code 234 and resumed in onRequestPermissionsResult.
 */
package com.valtavia.wxl.musicapp.ui.user.activity

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Environment
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.valtavia.wxl.musicapp.Apps
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Config
import com.valtavia.wxl.musicapp.base.ProActivity
import com.valtavia.wxl.musicapp.base.Share
import com.valtavia.wxl.musicapp.download.Constant
import com.valtavia.wxl.musicapp.ui.login.BangPhoneActivity
import com.valtavia.wxl.musicapp.ui.login.ChangeActivity
import com.valtavia.wxl.musicapp.ui.login.CodeActivity
import com.valtavia.wxl.musicapp.ui.login.WebViewActivity
import com.valtavia.wxl.musicapp.weight.CleanDataUtils
import com.valtavia.wxl.musicapp.weight.FileCacheUtils
import com.wt.weiutils.utils.AppManager
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.version.callback.OnCancelListener
import com.wt.weiutils.version.v2.AllenVersionChecker
import com.wt.weiutils.version.v2.builder.DownloadBuilder
import com.wt.weiutils.version.v2.builder.UIData
import com.wt.weiutils.version.v2.callback.RequestVersionListener
import com.yanzhenjie.alertdialog.AlertDialog

import java.io.File

import org.json.JSONException
import org.json.JSONObject

/**
 * Screen whose layout comes from setContentView, with startup split between initData (state) and
 * initListener (sizes and click handling).
 */
class  SettingActivity : ProActivity() {

    /**
     * Folder at Constant.FILE_PATH, assigned in initListener and measured again after the
     * relative_shiping row clears it.
     */
    var path: File ?=null

    /**
     * Server version number from the last VERSION_CODE reply, compared with the installed
     * versionCode to decide whether check() runs.
     */
    var vsersion_code:Int =0
    /**
     * Text from the version reply, shown in the update dialog by crateUIData.
     */
    var content:String =""
    /**
     * File part of the download address from the version reply; crateUIData puts Config.IP in
     * front of it.
     */
    var filePath:String?=null
    /**
     * Read from the launching intent; true hides the relative_zhuxiao row and false shows it.
     */
    var allow_logout_forever = false

    /**
     * Number dialled by phoneCallDialog, copied from Share.getKefu in initData.
     */
    var phone :String = ""
    /**
     * Version-checker builder, created and used only inside check().
     */
    private var builder: DownloadBuilder? = null

    override fun initData() {
        titleBar!!.setTitle("设置")
        setStatusBar(R.color.green)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.green));
        // Checked only when the stored value is neither null, an empty string nor the literal text
        // "null"; the next line applies the same test to Share.getBao.
        find<CheckBox>(R.id.check_wei).isChecked =Share.getWei(this) != "" && Share.getWei(this) !="null" && Share.getWei(this) !=null

        find<CheckBox>(R.id.check_qq).isChecked =Share.getBao(this) != "" && Share.getBao(this) !="null" && Share.getBao(this) !=null

        find<TextView>(R.id.text_setting_mobile).text = Share.getKefu(this)
        phone = Share.getKefu(this).toString()
        // A missing extra counts as true, so the row stays hidden unless the caller passes false.
        allow_logout_forever = intent.getBooleanExtra("allow_logout_forever",true)
        if(allow_logout_forever){
            find<RelativeLayout>(R.id.relative_zhuxiao).visibility = View.GONE
        }else{
            find<RelativeLayout>(R.id.relative_zhuxiao).visibility = View.VISIBLE
        }
    }

    /**
     * Any exception while measuring a cache is printed and that size label keeps its layout text.
     */
    override fun initListener() {
        try {
            val totalCacheSize = CleanDataUtils.getTotalCacheSize(this)
            find<TextView>(R.id.text_other).text = totalCacheSize
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Must be assigned before the relative_shiping click handler runs, because that handler
        // measures this same folder.
        path = File(Constant.FILE_PATH)
        try {
            val cacheSize = CleanDataUtils.getFolderSize(path)
            find<TextView>(R.id.text_shiping).text = FileCacheUtils.getFormatSize(cacheSize)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        // Checked only when the stored value is exactly "1". Setting the state before the listener
        // below is attached means no callback fires during setup, so nothing is written back to
        // Share.
        find<CheckBox>(R.id.image_select).isChecked = Share.getGoods(this) == "1"

        find<CheckBox>(R.id.image_select).setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener {
            override fun onCheckedChanged(p0: CompoundButton?, isChecked: Boolean) {
                // Stores "1" when checked and an empty string when unchecked, matching the "1"
                // test used on startup.
                if(isChecked){
                    log("6666666666")
                    Share.saveGoods(this@SettingActivity , "1")
                }else{
                    log("888888")
                    Share.saveGoods(this@SettingActivity , "")
                }
            }

        });


        find<RelativeLayout>(R.id.relative_setting_kefu).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                phoneCall()
            }

        })
        find<RelativeLayout>(R.id.relative_shiping).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Clears the folder, then calls Share.clearList, then measures the folder again so
                // the label shows what is left.
                FileCacheUtils.deleteFolderFile(Constant.FILE_PATH, true)
                Share.clearList(this@SettingActivity)
                try {
                    val cacheSize = CleanDataUtils.getFolderSize(path)
                    find<TextView>(R.id.text_shiping).text = FileCacheUtils.getFormatSize(cacheSize)
                } catch (e: java.lang.Exception) {
                    e.printStackTrace()
                }
            }

        })
        find<RelativeLayout>(R.id.relative_setting_other).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Clears the cache, then reads the total again so the label reflects the result.
                CleanDataUtils.clearAllCache(this@SettingActivity)
                try {
                    val totalCacheSize = CleanDataUtils.getTotalCacheSize(this@SettingActivity)
                    find<TextView>(R.id.text_other).text = totalCacheSize
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        })
        find<RelativeLayout>(R.id.relative_change_pwd).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var intent : Intent = Intent(this@SettingActivity,ChangeActivity::class.java)
                startActivity(intent)
            }
        })
        find<RelativeLayout>(R.id.relative_bang_phone).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var intent : Intent = Intent(this@SettingActivity,BangPhoneActivity::class.java)
                startActivity(intent)
            }
        })

        // Both this row and the next open WebViewActivity; only the "type" extra, "1" here and "2"
        // below, tells them apart.
        find<RelativeLayout>(R.id.relative_setting_fu).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var intent : Intent = Intent(this@SettingActivity,WebViewActivity::class.java)
                intent.putExtra("type","1")
                startActivity(intent)
            }
        })
        find<RelativeLayout>(R.id.relative_setting_yin).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                var intent : Intent = Intent(this@SettingActivity,WebViewActivity::class.java)
                intent.putExtra("type","2")
                startActivity(intent)
            }
        })
        find<RelativeLayout>(R.id.relative_setting_update).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                checkNew()
            }

        })


        // The dialog can't be cancelled from outside, so only its two buttons close it; only the
        // positive button calls logout.
        find<Button>(R.id.btn_loginout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AlertDialog.newBuilder(context).setCancelable(false)
                    .setTitle("提示").setMessage("确定退出当前账户？")
                    .setPositiveButton("确定") { dialog, which ->
                        dialog.dismiss()
                        logout()
                    }.setNegativeButton("取消") { dialog, which -> dialog.dismiss() }.show()
            }

        })
        // Same confirmation pattern, but the positive button calls logoutForever.
        find<RelativeLayout>(R.id.relative_zhuxiao).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                AlertDialog.newBuilder(context).setCancelable(false)
                    .setTitle("提示").setMessage("是否注销当前账号？")
                    .setPositiveButton("确定") { dialog, which ->
                        dialog.dismiss()
                        logoutForever()
                    }.setNegativeButton("取消") { dialog, which -> dialog.dismiss() }.show()
            }

        })
    }

    /**
     * Posts {"platform":"1"} under VERSION_CODE; the reply goes to handler, which also hides the
     * loading dialog shown here. A JSONException from put skips both the request and the dialog.
     */
    private fun checkNew() {
        val json = JSONObject()
        try {
            json.put("platform","1")
            HttpUtil.getInstance().postJson(Config.VERSION_URL, json.toString(), Config.VERSION_CODE, "", this.handler)
            loadingDialog?.show()
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }
    /**
     * 退出登录
     */
    fun logout() {
        // Sends the stored token; the reply is handled under LOGOUT_CODE.
        var json: JSONObject = JSONObject()
        json.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.LOGOUT_URL, json.toString(), Config.LOGOUT_CODE, "", handler)
        loadingDialog?.show()
    }
    /**
     * 注销账号
     */
    fun logoutForever() {
        // Same request shape as logout but under LOGOUT_FOREVER_CODE; handler treats both replies
        // in one branch.
        var json: JSONObject = JSONObject()
        json.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.LOGOUT_FOREVER_URL, json.toString(), Config.LOGOUT_FOREVER_CODE, "", handler)
        loadingDialog?.show()
    }

    override fun handler(msg: Message) {
        // msg.obj is cast to String; an empty string makes both branches do nothing beyond hiding
        // the loading dialog.
        var result = msg.obj as String
        if (msg.what == Config.LOGOUT_CODE || msg.what == Config.LOGOUT_FOREVER_CODE) {
            loadingDialog?.dismiss()
            if (result != "") {
                var json: JSONObject = JSONObject(result)
                var code = json.optInt("code")
                // On code 200 the stored uid and token are cleared, CodeActivity is opened, and
                // this screen and every activity held by AppManager are finished.
                if (code == 200) {
                    Share.clearUidOrToken(this)
                    startActivity(Intent(context, CodeActivity::class.java))
                    finish()
                    AppManager.getInstance().finishAllActivity()
                } else {
                    // On any other code the server's msg is shown, and if system_msg equals the
                    // token-failure text the stored uid and token are also cleared and
                    // CodeActivity is opened.
                    var msg = json.optString("msg");
                    showToastShort(msg)
                    var system_msg = json.optString("system_msg");
                    if (system_msg.equals("token验证失败")) {
                        Share.clearUidOrToken(this)
                        startActivity(Intent(context, CodeActivity::class.java))
                        AppManager.getInstance().finishAllActivity()
                    }
                }

            }

        } else if (msg.what == Config.VERSION_CODE) {
            loadingDialog?.dismiss()
            if (result != "") {
                try {
                    val json = JSONObject(result)
                    val code = json.optInt("code")
                    if(code==200){
                        val data = json.optString("data")
                        // optString gives "" for a missing key and the text "null" for a JSON
                        // null, so both cases skip the update check.
                        if(data!="" && data!="null"){
                            val arr = json.optJSONObject("data")!!
                            vsersion_code = arr.optInt("vsersion_code")
                            content = arr.optString("content")
                            filePath = arr.optString("file")
                            // For example, a server value of 12 against an installed 11 runs
                            // check(), while 11 against 11 shows the already-latest toast; a
                            // missing vsersion_code reads as 0.
                            if(vsersion_code>packageCode(this)){
                                check()
                            }else{
                                showToastShort("当前已是最新版本")
                            }
                        }
                    }

                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
        }
    }

    /**
     * Requests Config.VERSION_URL again through AllenVersionChecker, but the success callback
     * ignores that result and builds the dialog from the fields already stored by handler.
     */
    private fun check() {
        builder = AllenVersionChecker.getInstance().requestVersion()
            .setRequestUrl(Config.VERSION_URL)
            .request(object : RequestVersionListener {
                override fun onRequestVersionSuccess(result: String): UIData? {
                    return crateUIData()
                }

                override fun onRequestVersionFailure(message: String) {
                    log("message------------>$message")
                }
            });
        // APKs are downloaded to ALLEN/MusicApp/ under the public Pictures directory.
        builder!!.setDownloadAPKPath(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).toString() + "/ALLEN/MusicApp/")
        builder!!.setOnCancelListener(object: OnCancelListener {
            override fun onCancel() {

            }

        })
        // The custom dialog listener is set after executeMission on the same builder.
        builder!!.executeMission(this)
        builder!!.setCustomVersionDialogListener(Apps.createCustomDialogTwo())

    }
    /**
     * Nothing is inserted between the two parts: a filePath of "a.apk" gives Config.IP immediately
     * followed by "a.apk".
     */
    private fun crateUIData(): UIData {
        val uiData = UIData.create()
        uiData.setTitle("版本更新")
        uiData.setDownloadUrl("${Config.IP}$filePath")
        uiData.setContent(content)
        return uiData
    }
    /**
     * Returns the installed versionCode, or 0 when the package lookup fails.
     */
    private fun packageCode(context: Context): Int {
        var packageInfo: PackageInfo? = null
        var versionCode = 0
        val pm = context.packageManager
        try {
            packageInfo = pm.getPackageInfo(context.packageName, 0)
            versionCode = packageInfo.versionCode
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return versionCode
    }


    /**
     * 拨打电话
     */
    private fun phoneCall() {
        // With CALL_PHONE already granted the confirm dialog opens at once; otherwise the
        // permission is requested and the dialog waits for onRequestPermissionsResult.
        if (ActivityCompat.checkSelfPermission(
                this,
                Manifest.permission.CALL_PHONE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            phoneCallDialog()
        } else {
            // Request code 234 must match the value checked in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(
                this,
                arrayOf(Manifest.permission.CALL_PHONE), 234
            )
        }
    }

    private fun phoneCallDialog() {
        android.app.AlertDialog.Builder(this)
            .setMessage("是否拨打电话?")
            .setPositiveButton("拨打", object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    // ACTION_CALL dials directly, without the dialer asking first, which is why
                    // CALL_PHONE is required.
                    val intent = Intent(Intent.ACTION_CALL)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    val data = Uri.parse("tel:$phone")
                    intent.data = data
                    startActivity(intent)
                    dialog!!.dismiss()
                }
            }).setNegativeButton("取消", object : DialogInterface.OnClickListener {
                override fun onClick(p0: DialogInterface?, p1: Int) {

                }
            })
            .show()


    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first result is read because one permission was requested; a denial or an empty
        // result does nothing.
        if (requestCode == 234) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                phoneCallDialog()
            }
        }
    }

    override fun initView() {
    }

    override fun setContentView(): Int {
        return R.layout.ui_setting
    }

    private fun initCacheSize() {
    }
}

/**
 * Generic lookup so callers can write find<CheckBox>(id); T is inferred at the call site and the
 * view is not null-checked here.
 */
private inline fun <reified T : View> SettingActivity.find(id: Int): T = findViewById(id)
