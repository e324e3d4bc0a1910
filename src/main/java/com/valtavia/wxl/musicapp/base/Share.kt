/*
 * Keeps per-user values in private SharedPreferences files and sends share requests through the
 * opensdk IWXAPI. Scalar values go into the "user" file through paired save/get functions; each
 * one opens the file and writes with apply(). setDataList and setTimeList instead serialize lists
 * with Gson into the file named by STATE_USER, and clearList removes the "javaBean" list from that
 * file. clearUidOrToken removes the login keys and then calls clearList. Sharing starts in
 * shareToWx, which creates and registers the shared wxApi and obtains a thumbnail bitmap;
 * shareData then builds a WXMediaMessage for the content type and sends it to the scene chosen by
 * code.
 */
package com.valtavia.wxl.musicapp.base

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.info.ShareContent
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMusicObject
import com.tencent.mm.opensdk.modelmsg.WXTextObject
import com.tencent.mm.opensdk.modelmsg.WXVideoObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.wt.weiutils.utils.ImageUtil

/**
 * The only member outside the companion is the instance saveLat, so every other function is called
 * on the class itself, as in Share.getUid(context), without creating an instance.
 */
class Share {

    /**
     * Writes the same "lat" key in the "user" file as the companion saveLat, but needs a Share
     * instance. apply() updates the in-memory map at once and writes to disk in the background, so
     * a getLat right after this already sees the new value.
     */
    fun saveLat(context: Context, lat: String) {
        val preferences: SharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor = preferences.edit()
        editor.putString("lat", lat)
        editor.apply()
    }

    companion object {
        /**
         * Assigned only in shareToWx and read in shareData. It is null until the first share in
         * the process, and each later share replaces it with a newly created object.
         */
        var wxApi: IWXAPI? = null
        /**
         * Name of the private preferences file that holds every scalar key in this class, from
         * "uid" to "order".
         */
        val USER = "user"
        /**
         * Name of the file for the Gson-serialized lists. Because it is a var, assigning it
         * changes which file the list functions and clearList read and write.
         */
        var STATE_USER = "state"


        fun getUid(context: Context): Int {
            val preferences: SharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            // An absent key reads as 0, which is also what getUid returns after clearUidOrToken
            // removes "uid".
            return preferences.getInt("uid", 0)
        }

        fun saveUid(context: Context, uid: Int) {
            val preferences: SharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = preferences.edit()
            editor.putInt("uid", uid)
            editor.apply()
        }

        fun getKeywords(context: Context): String {
            val preferences: SharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            // getString returns a nullable String. With the default "", an absent key yields "",
            // and toString turns the result into a non-null String for the declared return type.
            return preferences.getString("keywords", "").toString()
        }

        fun saveKeywords(context: Context, keywords: String) {
            val preferences: SharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = preferences.edit()
            editor.putString("keywords", keywords)
            editor.apply()
        }
        fun getAccount(context: Context): String {
            val preferences: SharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            return preferences.getString("account", "").toString()
        }

        fun saveLat(context: Context, lat: String) {
            val preferences: SharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = preferences.edit()
            editor.putString("lat", lat)
            editor.apply()
        }
        /**
         * Returns "" until one of the two saveLat functions has run.
         */
        fun getLat(context: Context): String {
            val preferences: SharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            return preferences.getString("lat", "").toString()
        }


        fun saveAccount(context: Context, account: String) {
            val preferences: SharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = preferences.edit()
            editor.putString("account", account)
            editor.apply()
        }
        fun getToken(context: Context): String {
            val preferences: SharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            return preferences.getString("token", "").toString()
        }


        fun saveToken(context: Context, token: String) {
            val preferences: SharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = preferences.edit()
            editor.putString("token", token)
            editor.apply()
        }
        fun getCity(context: Context): String {
            val preferences: SharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            return preferences.getString("city", "").toString()
        }


        fun saveCity(context: Context, city: String) {
            val preferences: SharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = preferences.edit()
            editor.putString("city", city)
            editor.apply()
        }
        fun getLng(context: Context): String {
            val preferences: SharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            return preferences.getString("lng", "").toString()
        }


        fun saveLng(context: Context, lng: String) {
            val preferences: SharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = preferences.edit()
            editor.putString("lng", lng)
            editor.apply()
        }
        /**
         * Removes only "token" and "uid"; account, nickname, lat, lng and the other keys stay.
         * Both removals go through one editor, so they are applied together, while clearList then
         * edits the separate STATE_USER file.
         */
        fun clearUidOrToken(context: Context) {
            val preferences: SharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = preferences.edit()
            editor.remove("token")     //这是我存储的数据的key
            editor.remove("uid")     //这是我存储的数据的key
            editor.apply()

            // After this call, getDataList or getTimeList with tag "javaBean" returns an empty
            // list.
            clearList(context)
        }

        /**
         * Stored as an Int under "shareOrLogin". shareToWx writes 1 here on every share, and
         * nothing else in this class writes another value.
         */
        fun saveIsShareOrLogin(context: Context, num: Int) {
            val preferences: SharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = preferences.edit()
            editor.putInt("shareOrLogin", num)
            editor.apply()
        }




        /**
         * Returns 0 until saveIsShareOrLogin has been called; shareToWx sets it to 1.
         */
        fun getShareOrLogin(context: Context): Int {
            val preferences: SharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            return preferences.getInt("shareOrLogin", 0)
        }


        fun saveWei(context: Context, value: String) {
            val preferences: SharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = preferences.edit()
            editor.putString("wx_openid", value)
            editor.apply()
        }
        /**
         * Unlike the getters above, this one and the ones below return String? directly, without
         * toString. With the "" default, an absent key still yields "".
         */
        fun getWei(context: Context): String? {
            val preferences: SharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            return preferences.getString("wx_openid", "")
        }


        /**
         * Stored as given under "pay_pwd" in the same "user" file as the other keys;
         * clearUidOrToken does not remove it.
         */
        fun savePay(context: Context, value: String) {
            val preferences: SharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = preferences.edit()
            editor.putString("pay_pwd", value)
            editor.apply()
        }
        fun getPay(context: Context): String? {
            val preferences: SharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            return preferences.getString("pay_pwd", "")
        }

        fun saveKefu(context: Context, value: String) {
            val preferences: SharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = preferences.edit()
            editor.putString("kefu", value)
            editor.apply()
        }
        fun getKefu(context: Context): String? {
            val preferences: SharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            return preferences.getString("kefu", "")
        }


        fun saveNickname(context: Context, value: String) {
            val preferences: SharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = preferences.edit()
            editor.putString("nickname", value)
            editor.apply()
        }
        fun getNickname(context: Context): String? {
            val preferences: SharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            return preferences.getString("nickname", "")
        }



        fun saveGoods(context: Context, value: String) {
            val preferences: SharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = preferences.edit()
            editor.putString("goods", value)
            editor.apply()
        }
        fun getGoods(context: Context): String? {
            val preferences: SharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            return preferences.getString("goods", "")
        }





        fun saveBao(context: Context, value: String) {
            val preferences: SharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = preferences.edit()
            editor.putString("bao", value)
            editor.apply()
        }
        fun getBao(context: Context): String? {
            val preferences: SharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            return preferences.getString("bao", "")
        }

        fun saveOrder(context: Context, value: String) {
            val preferences: SharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = preferences.edit()
            editor.putString("order", value)
            editor.apply()
        }
        fun getOrder(context: Context): String? {
            val preferences: SharedPreferences = context.getSharedPreferences(USER, Context.MODE_PRIVATE)
            return preferences.getString("order", "")
        }


        /**
         * Gson turns the list into a JSON array string and stores it under tag. For example,
         * listOf(1, 2) is stored as "[1,2]", and a later call with the same tag replaces it.
         */
        fun <T> setDataList(context: Context, tag: String, datalist: List<T>?) {
            // A null list returns without writing; an empty one is stored, replacing the old list.
            if (null == datalist) return
            val gson = Gson()
            val strJson = gson.toJson(datalist)

            val preferences: SharedPreferences = context.getSharedPreferences(STATE_USER, Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = preferences.edit()
            editor.putString(tag, strJson)
            editor.apply()
        }

        /**
         * Must be inline with a reified T so that the element type is still known at runtime. An
         * absent tag returns a new empty ArrayList, never null.
         */
        inline fun <reified T> getDataList(context: Context, tag: String): List<T> {
            var datalist: List<T> = ArrayList()
            val preferences: SharedPreferences = context.getSharedPreferences(STATE_USER, Context.MODE_PRIVATE)
            val strJson = preferences.getString(tag, null)
                ?: return datalist
            val gson = Gson()
            // T is reified, so the TypeToken carries the caller's element type and Gson builds
            // instances of it. A stored string that is not valid JSON makes fromJson throw.
            datalist = gson.fromJson(strJson, object : TypeToken<List<T>>() {}.type)
            return datalist
        }

        /**
         * Does the same as setDataList and writes to the same file. A tag used through both pairs
         * is therefore one shared entry, and the last write wins.
         */
        fun <T> setTimeList(context: Context, tag: String, datalist: List<T>?) {
            if (null == datalist) return
            val gson = Gson()
            val strJson = gson.toJson(datalist)

            val preferences: SharedPreferences = context.getSharedPreferences(STATE_USER, Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = preferences.edit()
            editor.putString(tag, strJson)
            editor.apply()
        }

        /**
         * Reads exactly as getDataList does, so a list written by setDataList under the same tag
         * can be read here too.
         */
        inline fun <reified T> getTimeList(context: Context, tag: String): List<T> {
            var datalist: List<T> = ArrayList()
            val preferences: SharedPreferences = context.getSharedPreferences(STATE_USER, Context.MODE_PRIVATE)
            val strJson = preferences.getString(tag, null)
                ?: return datalist
            val gson = Gson()
            datalist = gson.fromJson(strJson, object : TypeToken<List<T>>() {}.type)
            return datalist
        }


        /**
         * Only the "javaBean" tag is removed; lists stored under any other tag stay.
         */
        fun clearList(context: Context) {
            val preferences: SharedPreferences = context.getSharedPreferences(STATE_USER, Context.MODE_PRIVATE)
            val editor: SharedPreferences.Editor = preferences.edit()
            editor.remove("javaBean")     //这是我存储的数据的key
            editor.apply()
        }


        /**
         * code selects the scene later in shareData, where 1 is the session and 2 the timeline.
         * share.picUrl decides where the thumbnail comes from.
         */
        fun shareToWx(context: Context, share: ShareContent, code: Int) {
            // Each call builds a fresh API object and registers it, then stores it in the shared
            // wxApi that shareData sends through. shareData therefore depends on shareToWx having run
            // first in the same process.
            wxApi = WXAPIFactory.createWXAPI(context, "WX_APP_ID_PLACEHOLDER", false)
            wxApi!!.registerApp("WX_APP_ID_PLACEHOLDER")
            // The flag is written before the thumbnail is fetched, so it already reads 1 even if
            // the request never reaches sendReq.
            saveIsShareOrLogin(context, 1)

            Log.i("result", "picUrl========" + share.picUrl)
            // A null picUrl and an empty one both fall back to the bundled share_icon drawable.
            if (share.picUrl == null || share.picUrl == "") {
                val result = BitmapFactory.decodeResource(context.resources, R.drawable.share_icon)
                // Scaled to 250 by 250 with filtering, whatever the drawable's own size is.
                var thumbBitmap = Bitmap.createScaledBitmap(result, 250, 250, true)
                Log.i("result", "result-----------" + thumbBitmap)
                shareData(share,thumbBitmap, code)
            } else {
                // In this branch, shareData runs only from the getBitmap callback, so the request
                // is sent whenever ImageUtil calls it back.
                ImageUtil.getInstance().loadByBitmap(context, share.picUrl, 50, 50, object :ImageUtil.OnGetBitmap {
                    override fun getBitmap(bitmap: Bitmap?) {
                        // A null bitmap makes !! throw a NullPointerException before anything is
                        // sent.
                        shareData(share,bitmap!!,code)
                    }

                    // Left empty, so a result delivered only as a drawable does not lead to a
                    // share.
                    override fun getDrawable(drawable: Drawable?) {
                    }
                })
            }


        }

        /**
         * Builds one message from share.type, attaches the bitmap as its thumbnail, and sends it
         * to the scene chosen by code.
         */
        internal fun shareData(share: ShareContent, bitmap: Bitmap, code:Int) {
            // Any code other than 1 or 2 leaves this raw value 2 as the scene.
            var type: Int = 2
            when (code) {
                1 -> type = SendMessageToWX.Req.WXSceneSession;
                2 -> type = SendMessageToWX.Req.WXSceneTimeline;
            }
            var mediaObject: WXMediaMessage.IMediaObject
            var msg: WXMediaMessage?=null
            // Types 1 to 5 map to webpage, text, image, video and music objects. Any other type
            // leaves msg null, and the msg!! below then throws a NullPointerException.
            when (share.type) {
                1 -> {
                    val webPage = WXWebpageObject()
                    webPage.webpageUrl = share.url;  //点击网页跳转的网址
                    // share.content is used here as extInfo and again as the message description
                    // below.
                    webPage.extInfo = (share.content);
                    msg = WXMediaMessage(webPage)
                }
                2 -> {
                    mediaObject = WXTextObject()
                    mediaObject.text = share.content
                    //构造一个Msg
                    msg = WXMediaMessage(mediaObject)
                }
                3 -> {
                    mediaObject = WXImageObject()
                    // Set from share.imageUrl, which is a different field from picUrl; picUrl only
                    // feeds the thumbnail.
                    mediaObject.imagePath = share.imageUrl
                    //构造一个Msg
                    msg = WXMediaMessage(mediaObject)

                }
                4 -> {
                    mediaObject = WXVideoObject()
                    mediaObject.videoUrl = share.video
                    //构造一个Msg
                    msg = WXMediaMessage(mediaObject)
                }
                5 -> {
                    mediaObject = WXMusicObject()
                    mediaObject.musicUrl = share.music
                    //构造一个Msg
                    msg = WXMediaMessage(mediaObject)
                }
            }
            // Title and description are set for every type after the when. For a text message, the
            // content therefore appears both as the text and as the description.
            msg!!.title = share.title
            msg!!.description = share.content

            // The thumbnail is either the scaled 250 by 250 icon or the bitmap that ImageUtil
            // delivered.
            msg!!.setThumbImage(bitmap)


            val req: SendMessageToWX.Req = SendMessageToWX.Req()
//transaction用于唯一标识一个请求
            req.transaction = System.currentTimeMillis().toString();
            req.message = msg;   //前面处理得到的数据对象
            req.scene = type;    //按code选择的分享场景
//调用api接口发送数据到微信
            wxApi!!.sendReq(req)
        }






    }


}
