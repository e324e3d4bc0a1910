/*
 * Lets the user report an error on a topic. The user picks one of four problem types, may attach
 * an image and writes a description. Tapping the image first checks storage permission, then opens
 * the picker. onActivityResult uploads the chosen file, and handler stores the returned id in icon
 * and shows a preview. Submitting disables 提交 and calls getInfo, which posts every field. handler
 * then re-enables the button and either opens UpSuccessActivity or shows the server's msg. The
 * fields type, icon, topic_id and content are shared between the listeners and getInfo, so an
 * image sent with the report must finish uploading first.
 */
package com.valtavia.wxl.musicapp.ui.study.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Message
import android.util.Log

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.luck.picture.lib.entity.LocalMedia
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Config
import com.valtavia.wxl.musicapp.base.ProActivity
import com.valtavia.wxl.musicapp.base.Share
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.ImageUtil
import com.wt.weiutils.weight.CustomPop

import kotlinx.android.synthetic.main.ui_error_up.*

import org.json.JSONObject

class ErrorUpActivity : ProActivity() {
    /**
     * Problem type sent as "1" to "4". It starts at "1", so the first option counts as chosen
     * until another is tapped, and each option's click overwrites it.
     */
    var type = "1"
    /**
     * Server id of the uploaded image, taken from data.id of an upload reply with code 200. It
     * stays empty if no upload succeeded, and getInfo sends it either way.
     */
    var icon = ""
    /**
     * Filled in initData by calling toString() on a nullable extra, so a missing "topic_id" extra
     * becomes the text "null".
     */
    var topic_id = ""
    /**
     * Read from the edit box at tap time, not while typing, so only the text present when 提交 is
     * tapped is sent.
     */
    var content = ""
    /**
     * Both branches cast msg.obj to String, so every message routed here has to carry a String
     * payload. An empty result dismisses the dialog (and leaves 提交 usable again) and does
     * nothing else.
     */
    override fun handler(msg: Message) {
        val result = msg.obj as String
        when (msg.what) {
            Config.UPLOAD_CODE -> {
                loadingDialog!!.dismiss()
                if (result != "") {
                    val json = JSONObject(result)
                    // The upload counts only with code 200 and a data object. The url is used just
                    // for the preview, while the id is what a later submission carries.
                    if (json.optInt("code") == 200) {
                        val obj = json.optJSONObject("data")
                        icon = obj!!.optString("id")
                        val url = obj.optString("url")
                        // The reply can arrive after the screen is closed; the preview is skipped
                        // then, though icon is still set.
                        if (!isDestroyed) {
                            ImageUtil.getInstance().loadRoundCircleImage(this, image_add, url, 0, 0)
                        }
                    } else {
                        showToastShort("请重新上传")
                    }
                }
            }
            Config.TOPIC_ERROR_CODE -> {
                loadingDialog!!.dismiss()
                // Re-enabled before the reply is parsed, so the user can submit again after any
                // reply, failed ones included.
                btn_submit.isClickable = true
                if (result != "") {
                    val json = JSONObject(result)
                    if (json.optInt("code") == 200) {
                        // On success the report screen is finished, so back from the success
                        // screen does not return to the filled form.
                        startActivity(Intent(this,UpSuccessActivity::class.java))
                        finish()
                    }else{
                        showToastShort(json.optString("msg"))
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun setContentView(): Int {
        return R.layout.ui_error_up
    }

    override fun initData() {
        titleBar!!.setTitle("错误上报")
        setStatusBar(R.color.green)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.green));
        // Runs once at startup; topic_id is not read again from the intent later.
        topic_id = intent.getStringExtra("topic_id").toString()
    }

    override fun initListener() {
        btn_submit.setOnClickListener {
            content = edit_content.text.toString()
            // Only the type is checked; an empty description and a missing image are both allowed
            // through.
            if (type == "") {
                showToastShort("请选择问题类型")
                return@setOnClickListener
            }

            // Blocks repeat taps while the request is in flight; only the TOPIC_ERROR_CODE branch
            // of handler turns it back on.
            btn_submit.isClickable = false
            getInfo()
        }

        // Each of the four option listeners sets type and paints its own view green with white
        // text, while the other three get the grey outline and dark text. Only one option looks
        // chosen at a time.
        text1.setOnClickListener {
            type = "1"
            text1.setBackgroundResource(R.drawable.btn_login_green)
            text2.setBackgroundResource(R.drawable.btn_grey_line)
            text3.setBackgroundResource(R.drawable.btn_grey_line)
            text4.setBackgroundResource(R.drawable.btn_grey_line)

            text1.setTextColor(Color.parseColor("#ffffff"))
            text2.setTextColor(Color.parseColor("#343434"))
            text3.setTextColor(Color.parseColor("#343434"))
            text4.setTextColor(Color.parseColor("#343434"))
        }

        text2.setOnClickListener {
            type = "2"
            text2.setBackgroundResource(R.drawable.btn_login_green)
            text1.setBackgroundResource(R.drawable.btn_grey_line)
            text3.setBackgroundResource(R.drawable.btn_grey_line)
            text4.setBackgroundResource(R.drawable.btn_grey_line)

            text2.setTextColor(Color.parseColor("#ffffff"))
            text1.setTextColor(Color.parseColor("#343434"))
            text3.setTextColor(Color.parseColor("#343434"))
            text4.setTextColor(Color.parseColor("#343434"))
        }


        text3.setOnClickListener {
            type = "3"
            text3.setBackgroundResource(R.drawable.btn_login_green)
            text2.setBackgroundResource(R.drawable.btn_grey_line)
            text1.setBackgroundResource(R.drawable.btn_grey_line)
            text4.setBackgroundResource(R.drawable.btn_grey_line)

            text3.setTextColor(Color.parseColor("#ffffff"))
            text2.setTextColor(Color.parseColor("#343434"))
            text1.setTextColor(Color.parseColor("#343434"))
            text4.setTextColor(Color.parseColor("#343434"))
        }


        text4.setOnClickListener {
            type = "4"
            text4.setBackgroundResource(R.drawable.btn_login_green)
            text2.setBackgroundResource(R.drawable.btn_grey_line)
            text3.setBackgroundResource(R.drawable.btn_grey_line)
            text1.setBackgroundResource(R.drawable.btn_grey_line)

            text4.setTextColor(Color.parseColor("#ffffff"))
            text2.setTextColor(Color.parseColor("#343434"))
            text3.setTextColor(Color.parseColor("#343434"))
            text1.setTextColor(Color.parseColor("#343434"))
        }

        // With permission already held the picker opens at once. Without it a request is made, and
        // onRequestPermissionsResult opens the same picker once both storage permissions are
        // granted.
        image_add.setOnClickListener {
            //检查是否拥有权限
            if (checkPhotoPremission()) {
                PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .minSelectNum(1)
                    .previewImage(false)
                    .selectionMode(PictureConfig.SINGLE)
                    .isCamera(true)
                    .enableCrop(false)
                    .compress(true)
                    .glideOverride(160, 160)
                    .withAspectRatio(1, 1)
                    .rotateEnabled(false)
                    .forResult(PictureConfig.CHOOSE_REQUEST)
            } else {
                //若无权限则申请权限
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ),
                    CustomPop.PHOTO_PERMISSION_CODE
                )
            }
        }
    }

    /**
     * Joins maker, model, release and SDK level as "maker--model--release_sdk", e.g.
     * "maker--model--10_29". If an exception is thrown, whatever had been appended up to that
     * point is returned.
     */
    fun getDeviceInfo(): String {
        var sb = StringBuilder()
        try {
            sb.append(Build.MANUFACTURER)// 制造商
            sb.append("--" + Build.MODEL); // 型号
            sb.append("--" + Build.VERSION.RELEASE+"_"+Build.VERSION.SDK_INT); // 系统版本
        } catch (e: Exception) {
            e.printStackTrace();
        }
        return sb.toString();
    }

    /**
     * Builds the report body from the shared fields plus the stored token and device text. The
     * reply comes back to handler under TOPIC_ERROR_CODE.
     */
    private fun getInfo() {
        var json = JSONObject()
        json.put("token", Share.getToken(this))
        json.put("type", type)
        json.put("topic_id", topic_id)
        json.put("icon", icon)
        json.put("model", getDeviceInfo())
        json.put("content", content)
        HttpUtil.getInstance()
            .postJson(Config.TOPIC_ERROR_URL, json.toString(), Config.TOPIC_ERROR_CODE, "", handler)
        // The dialog is shown after the post is queued. The handler dismisses it on both reply
        // codes, a reply with an empty body included.
        loadingDialog!!.show()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Each branch reads the results by index in the order the permissions were requested. It
        // opens the picker only when all of them were granted; a denial does nothing and shows no
        // message.
        if (requestCode == CustomPop.CAMERA_PERMISSION_CODE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED
                && grantResults[2] == PackageManager.PERMISSION_GRANTED
            ) {
                PictureSelector.create(this)
                    .openCamera(PictureMimeType.ofImage())
                    .compress(true)
                    .forResult(PictureConfig.CHOOSE_REQUEST)
            }
        } else if (requestCode == CustomPop.PHOTO_PERMISSION_CODE) {
            //拥有权限
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED
                && grantResults[1] == PackageManager.PERMISSION_GRANTED
            ) {
                // Uses the same settings as the image_add click, so picking after a fresh grant
                // behaves as if the permission had been held.
                PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .minSelectNum(1)
                    .previewImage(false)
                    .selectionMode(PictureConfig.SINGLE)
                    .isCamera(true)
                    .enableCrop(false)
                    .compress(true)
                    .glideOverride(160, 160)
                    .withAspectRatio(1, 1)
                    .rotateEnabled(false)
                    .forResult(PictureConfig.CHOOSE_REQUEST)
            }
        }
    }

    /**
     * Ignores cancelled picks and other request codes. A pick replaces any earlier image, because
     * icon is overwritten when the new upload succeeds.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // Single selection mode yields one item, and only pic[0]'s compressed file is
            // uploaded, which matches the compress(true) setting in the picker.
            val pic: List<LocalMedia> = PictureSelector.obtainMultipleResult(data)
            Log.i("toby", "path---------->" + pic.size)
            HttpUtil.getInstance()
                .postImageOneNoProgress(
                    Config.UPLOAD_IMAGE_URL,
                    pic[0].compressPath,
                    Config.UPLOAD_CODE,
                    handler
                )
            // Dismissed by the UPLOAD_CODE branch of handler, whether or not the upload succeeded.
            loadingDialog!!.show()
        }
    }

    override fun initView() {

    }
}
