/*
 * Shows the signed-in user's profile (nickname, sex, avatar) and saves edits back to the server.
 * initData posts the token to load the profile. Each network reply arrives in handler under its
 * request code and fills the fields head_icon, nickname and sex. The same fields are then changed
 * by the choice dialog and the avatar upload, and editInfo sends them when the save button is
 * tapped. One dialog layout serves both the sex choice and the avatar source choice; an avatar
 * goes from PictureSelector through onActivityResult to an upload whose reply replaces head_icon.
 */
package com.valtavia.wxl.musicapp.ui.user.activity

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Message
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.luck.picture.lib.PictureSelector
import com.luck.picture.lib.config.PictureConfig
import com.luck.picture.lib.config.PictureMimeType
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Config
import com.valtavia.wxl.musicapp.base.ProActivity
import com.valtavia.wxl.musicapp.base.Share
import com.valtavia.wxl.musicapp.info.UserInfo
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.ImageUtil
import com.wt.weiutils.weight.CustomPop
import org.json.JSONObject

class EditInfoActivity: ProActivity() {

    /**
     * Holds the dialog most recently built by dialog_sex. Each call replaces it, and its row
     * listeners dismiss whichever dialog this field refers to.
     */
    private var dialog_tips: Dialog? = null

    /**
     * Holds the avatar id, not its URL. It is filled from the profile's head_icon or from the
     * upload reply's "id", and editInfo sends it as "head_icon".
     */
    var head_icon = ""
    var nickname = ""
    var sex = ""
    var birthday = ""

    override fun initView() {

    }

    /**
     * Every branch first dismisses the loading dialog shown by the request that led here. An empty
     * reply string skips parsing, and only a "code" of 200 counts as success.
     */
    override fun handler(msg: Message) {
        val json = msg.obj as String
        when(msg.what){
            Config.UPLOAD_CODE ->{
                loadingDialog!!.dismiss()
                if(json!="")
                {
                    val data = JSONObject(json)
                    if(data.optInt("code")==200)
                    {
                        val item = data.optJSONObject("data")
                        // The id is kept for the later save while the URL is only displayed, so a
                        // new avatar reaches the profile only when the save button is tapped.
                        head_icon = item!!.optString("id")
                        val url = item.optString("url")
                        ImageUtil.getInstance().loadCircleImage(
                            this,
                            findViewById(R.id.image_head), url,0)
                    }
                    else
                    {
                        // On a failed upload head_icon keeps its previous id, so saving would
                        // resend the old avatar.
                        showToastShort("请重新上传")
                    }
                }
            }
            Config.USER_INFO_CODE->{
                loadingDialog!!.dismiss()
                if(json!="")
                {
                    val data = JSONObject(json)
                    if(data.optInt("code")==200)
                    {
                        val item = data.optString("data")
                        // The "data" member is read as a string and parsed by gson into UserInfo.
                        val info = gson!!.fromJson<UserInfo>(item, UserInfo::class.java)
                        // An empty username shows a hint instead of filling the field, so the user
                        // sees an empty box rather than blank text.
                        if(info.username=="")
                        {
                            val edit = findViewById<EditText>(R.id.edit_info_name)
                            edit.hint = "请输入昵称"
                        }
                        else
                        {
                            val edit = findViewById<EditText>(R.id.edit_info_name)
                            edit.setText(info.username)
                        }
                        ImageUtil.getInstance().loadCircleImage(
                            context,
                            findViewById(R.id.image_head), info.head_icon_path,0)
                        val sex = findViewById<TextView>(R.id.text_info_sex)
                        sex.text = info.sex
                        // Seeding the fields from the server means a save with no changes resends
                        // the current values rather than empty strings.
                        head_icon = info.head_icon.toString()
                        nickname = info.username
                        // The qualifier is needed because the local val sex above shadows the
                        // field of the same name.
                        this@EditInfoActivity.sex = info.sex
                    }
                }
            }
            Config.EDIT_INFO_CODE ->{
                loadingDialog!!.dismiss()
                if(json!="")
                {
                    val data = JSONObject(json)
                    if(data.optInt("code")==200)
                    {
                        // A successful save closes the screen.
                        finish()
                        showToastShort("保存成功")
                    }
                    else
                    {
                        // On failure the server's "msg" text is shown, and the screen stays open
                        // for another try.
                        val msg:String = data.optString("msg")
                        showToastShort(msg)
                    }
                }
            }
        }

    }

    override fun setContentView(): Int {
        return R.layout.activity_edit


    }

    override fun initData() {
        titleBar!!.setTitle("个人资料")
        setStatusBar(R.color.green)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.green))

        // The profile request goes out once per initData call, after the title bar is styled.
        getInfo()
    }

    override fun initListener() {
        findViewById<RelativeLayout>(R.id.relative_edit_sex).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Type 0 configures the shared dialog for the sex choice; type 1, used by the head
                // row below, configures it for the avatar source.
                dialog_sex(0)
            }

        })

        findViewById<RelativeLayout>(R.id.relative_edit_head).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                dialog_sex(1)
            }

        })

        findViewById<Button>(R.id.btn_edit_logout).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val nick = findViewById<EditText>(R.id.edit_info_name)
                // The nickname field is copied only at save time; typing alone does not update
                // nickname.
                nickname = nick.text.toString()
                editInfo()
            }

        })
    }

    private fun editInfo(){
        val obj = JSONObject()
        obj.put("username",nickname)
        obj.put("sex",sex)
        obj.put("head_icon",head_icon)
        obj.put("token", Share.getToken(this))
        // The reply returns to handler under Config.EDIT_INFO_CODE, where the loading dialog shown
        // next is dismissed.
        HttpUtil.getInstance().postJson(Config.EDIT_INFO_URL, obj.toString(), Config.EDIT_INFO_CODE,"",handler)
        loadingDialog!!.show()
    }

    private fun getInfo(){
        val obj = JSONObject()
        obj.put("token", Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.USER_INFO_URL, obj.toString(), Config.USER_INFO_CODE,"",handler)
        loadingDialog!!.show()
    }

    /**
     * In avatar mode the layout's "man" row means camera and its "woman" row means gallery. In sex
     * mode the rows keep their literal meaning.
     */
    private fun dialog_sex(type:Int){
        val view = layoutInflater.inflate(R.layout.dialog_edit_sex, null)
        dialog_tips = AlertDialog.Builder(this).create()
        dialog_tips!!.window!!.setBackgroundDrawableResource(android.R.color.transparent) //设置窗口背景透明
        // setContentView follows show() so the custom view replaces the content that AlertDialog
        // installs when it is first shown.
        dialog_tips!!.show()
        dialog_tips!!.setContentView(view)
        dialog_tips!!.setCanceledOnTouchOutside(true)
        if(type==0)
        {
            dialog_tips!!.findViewById<TextView>(R.id.text_dialog_title).text = "选择性别"
            dialog_tips!!.findViewById<TextView>(R.id.text_dialog_woman).text = "女"
            dialog_tips!!.findViewById<TextView>(R.id.text_dialog_man).text = "男"
            dialog_tips!!.findViewById<ImageView>(R.id.image_dialog_man).setImageResource(R.drawable.man)
            dialog_tips!!.findViewById<ImageView>(R.id.image_dialog_woman).setImageResource(R.drawable.woman)
        }
        else
        {
            dialog_tips!!.findViewById<TextView>(R.id.text_dialog_title).text = "选择头像"
            dialog_tips!!.findViewById<TextView>(R.id.text_dialog_man).text = "拍照"
            dialog_tips!!.findViewById<TextView>(R.id.text_dialog_woman).text = "相册"
            dialog_tips!!.findViewById<ImageView>(R.id.image_dialog_man).setImageResource(R.drawable.photo)
            dialog_tips!!.findViewById<ImageView>(R.id.image_dialog_woman).setImageResource(R.drawable.image)
        }

        dialog_tips!!.findViewById<LinearLayout>(R.id.linear_edit_man).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                if(type==1) {
                    // Without permission the three permissions are requested, and
                    // onRequestPermissionsResult opens the camera once all are granted. The dialog
                    // is dismissed in both cases.
                    if (checkCameraPremission()) {
                        PictureSelector.create(this@EditInfoActivity)
                            .openCamera(PictureMimeType.ofImage())
                            .compress(true)
                            .forResult(PictureConfig.CHOOSE_REQUEST)
                    } else {
                        ActivityCompat.requestPermissions(
                            this@EditInfoActivity, arrayOf(
                                Manifest.permission.CAMERA,
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ),
                            CustomPop.CAMERA_PERMISSION_CODE
                        )
                    }
                }
                else
                {
                    // The displayed label itself is stored and later sent to the server as the sex
                    // value.
                    sex="男"
                    val text = findViewById<TextView>(R.id.text_info_sex)
                    text.text = sex
                }
                dialog_tips!!.dismiss()
            }

        })

        dialog_tips!!.findViewById<LinearLayout>(R.id.linear_edit_woman).setOnClickListener(object :View.OnClickListener{
            override fun onClick(p0: View?) {
                if(type==1) {
                    if (checkPhotoPremission()) {
                        // Opens a single-choice image gallery with compression and no cropping.
                        // The result returns to onActivityResult under CHOOSE_REQUEST, like the
                        // camera path.
                        PictureSelector.create(this@EditInfoActivity)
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
                        ActivityCompat.requestPermissions(
                            this@EditInfoActivity, arrayOf(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ),
                            CustomPop.PHOTO_PERMISSION_CODE
                        )
                    }
                }
                else
                {
                    sex="女"
                    val text = findViewById<TextView>(R.id.text_info_sex)
                    text.text = sex
                }
                dialog_tips!!.dismiss()
            }

        })

    }

    /**
     * Repeats the picker launch that was blocked for lack of permission. Every requested
     * permission must be granted; for example, camera results of granted, granted, denied open
     * nothing, and the user must tap the row again.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == CustomPop.CAMERA_PERMISSION_CODE) {
            // The size check guards the index reads in case fewer results come back than
            // permissions were asked for.
            if (grantResults.size >= 3 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED && grantResults[2] == PackageManager.PERMISSION_GRANTED) {
                PictureSelector.create(this)
                    .openCamera(PictureMimeType.ofImage())
                    .compress(true)
                    .forResult(PictureConfig.CHOOSE_REQUEST)
            }
        } else if (requestCode == CustomPop.PHOTO_PERMISSION_CODE) {
            if (grantResults.size >= 2 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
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
     * Only a RESULT_OK with CHOOSE_REQUEST is handled, so a cancelled camera or gallery leaves
     * head_icon unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if(resultCode== RESULT_OK)
        {
            when(requestCode){
                PictureConfig.CHOOSE_REQUEST ->{
                    val list = PictureSelector.obtainMultipleResult(data)//接收图片路径
                    Log.i("toby", "path---------->" + list!!.size)
                    // Only the first item's compressed file is uploaded. SINGLE selection mode and
                    // the camera each yield one image. The reply reaches handler under
                    // Config.UPLOAD_CODE.
                    HttpUtil.getInstance().postImageOneNoProgress(Config.UPLOAD_IMAGE_URL,list[0].compressPath,Config.UPLOAD_CODE,handler)//上传文件
                    // This loading dialog is dismissed in handler's UPLOAD_CODE branch whether the
                    // upload succeeds or fails.
                    loadingDialog!!.show()
                }
            }
        }
    }

}
