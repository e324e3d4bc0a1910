/*
 * Shows the user's collected items in one RecyclerView, switching between collected videos (type
 * 1) and collected exercises (type 2). A tab tap or loadData rebuilds the matching adapter and
 * calls getOrder, whose reply reaches handler under COLLECTION_LIST_CODE; handler fills the
 * adapter and toggles the empty and offline panels. A video tap plays a fully cached file in
 * VideoActivity, or starts a DownloadLimitManager download, first asking over mobile data unless
 * the saved goods flag is "1". The EventBus update callback then opens the player with the
 * topic_id and catalog_id stored at tap time.
 */
package com.valtavia.wxl.musicapp.ui.study.fragment

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Message
import android.os.StrictMode
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager

import com.evsaria.forum.ui.listener.ItemClickListener
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.musicapp.Apps
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Config
import com.valtavia.wxl.musicapp.base.ProV4Fragment
import com.valtavia.wxl.musicapp.base.Share
import com.valtavia.wxl.musicapp.download.Constant
import com.valtavia.wxl.musicapp.download.DownloadInfo
import com.valtavia.wxl.musicapp.download.limit.DownloadLimitManager
import com.valtavia.wxl.musicapp.info.CollectionInfo
import com.valtavia.wxl.musicapp.info.MessageInfo
import com.valtavia.wxl.musicapp.ui.main.activity.VideoActivity
import com.valtavia.wxl.musicapp.ui.study.activity.CollectionActivity
import com.valtavia.wxl.musicapp.ui.study.adapter.CollectionAdapter
import com.valtavia.wxl.musicapp.ui.study.adapter.ExerciseAdapter
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.NetworkUtil

import java.io.File

import kotlinx.android.synthetic.main.fragment_study_collection.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

class CollectionFragment : ProV4Fragment() {
    /**
     * Inflated once and reused, so repeated createView calls keep the same views and the synthetic
     * lookups below stay valid.
     */
    var rootView: View? = null
    var adapter: CollectionAdapter? = null
    var exerciseAdapter: ExerciseAdapter? = null
    var status: Int = 0
    /**
     * Backing list handed to CollectionAdapter; initAdapter clears it, and video taps index into
     * it by adapter position.
     */
    var collectList: ArrayList<MessageInfo> = ArrayList()
    /**
     * Backing list handed to ExerciseAdapter; initExerciseAdapter clears it before each rebuild.
     */
    var exerciseList: ArrayList<CollectionInfo> = ArrayList()
    /**
     * Set when a video is tapped and read later by update, once the download has finished, to fill
     * the player intent.
     */
    var topic_id:String = ""
    var catalog_id:String = ""
    private var dialog_tips: Dialog? = null
    /**
     * Topic ids in the order of the last exercise reply, sent as JSON to CollectionActivity.
     */
    var arrayList: ArrayList<String> = ArrayList()
    /**
     * 1 selects videos and 2 exercises; getOrder sends it and handler reads it when the reply
     * arrives to choose the parser and adapter.
     */
    var type:Int = 1

    override fun createView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // loadData returns early until this is set and the inherited isVisable is also true.
        isPrepared = true
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_study_collection, null)
        } else {
            (rootView!!.parent as ViewGroup?)?.removeView(rootView)
        }
        return rootView!!
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initAdapter()
        // When loadData proceeds it calls initAdapter again and fetches the video list; otherwise
        // only the empty adapter from the line above is in place.
        loadData()

        // Exercises tab: highlights its label and underline, dims the video tab, then swaps in a
        // fresh exercise adapter before requesting type 2.
        linear_collection_exercises.setOnClickListener {
            text_collection_exercises.setTextColor(Color.parseColor("#fbac13"))
            view_collection_exercises.visibility = View.VISIBLE
            text_collection_video.setTextColor(Color.parseColor("#9f9f9f"))
            view_collection_video.visibility = View.GONE
            type = 2
            initExerciseAdapter()
            getOrder()
        }

        // Video tab: the mirror of the exercises tab, going back to type 1 and the video adapter.
        linear_collection_video.setOnClickListener {
            text_collection_exercises.setTextColor(Color.parseColor("#9f9f9f"))
            view_collection_exercises.visibility = View.GONE
            text_collection_video.setTextColor(Color.parseColor("#fbac13"))
            view_collection_video.visibility = View.VISIBLE
            type = 1
            initAdapter()
            getOrder()
        }

        // EventBus throws if the same subscriber registers twice, and onActivityCreated can run
        // again while this instance lives.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }


        // Retry after the offline panel shown by handler when the reply is empty.
        linear_no_internet.setOnClickListener {
            getOrder()
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the registration in onActivityCreated so update stops receiving download
        // events.
        EventBus.getDefault().unregister(this)
    }


    private fun initAdapter() {
        //允许strictMode
        val policy = StrictMode.ThreadPolicy.Builder()
            .permitAll()
            .build()
        StrictMode.setThreadPolicy(policy)

        // The synthetic lookup is null while no view is attached, in which case nothing is
        // rebuilt.
        if (recycler_message != null) {
            collectList.clear()
            // A new layout manager and adapter over the cleared list mean the previous tab's rows
            // vanish until the reply fills them.
            recycler_message.layoutManager = LinearLayoutManager(activity!!)
            adapter = CollectionAdapter(activity!!, collectList, listener)
            recycler_message.adapter = adapter
            adapter!!.getListener(object : ItemClickListener {
                override fun onLongClick(position: Int) {
                }

                override fun onItemClick(position: Int) {

                    // An empty path cannot be downloaded or played, so only a toast is shown.
                    if (collectList[position].void_path == "") {
                        showToastShort(activity!!, "该课程视频地址为空")
                    } else {
                        //文件名称
                        val video =
                            collectList[position].void_path
                        val index = video.lastIndexOf("/")
                        // The substring keeps the leading slash, e.g. ".../lesson/a.mp4" gives
                        // "/a.mp4", which File(parent, child) still resolves to a.mp4 inside
                        // FILE_PATH.
                        val name: String = video.substring(index)
                        //判断此文件夹是否存在如果不存在就进行创建
                        //创建文件夹
                        val file_path = Constant.FILE_PATH
                        val f = File(file_path)
                        if (!f.exists()) {
                            f.mkdir()
                        }
                        //文件
                        val file_path_1 = File(Constant.FILE_PATH, name)
                        if (file_path_1.exists()) {
                            log("file.name-------------->" + file_path_1.name)
                            // The local length is compared with the length DownloadLimitManager
                            // reports for the same URL to tell a partial file from a complete one.
                            val size = file_path_1.length()

                            val cacheSize = DownloadLimitManager.getInstance().getContentLength(collectList[position].void_path)
                            // E.g. 3 MB on disk against 10 MB expected is treated as incomplete
                            // and downloaded again; equal sizes fall through to playback.
                            if (size < cacheSize) {
                                // Marks the download as started from this screen, so update opens
                                // the player when it ends.
                                Apps.urder_id = "12"
                                topic_id = collectList[position].course_id.toString()
                                catalog_id = collectList[position].id.toString()
                                if (NetworkUtil.isConnectedByWifi(activity!!)) {
                                    DownloadLimitManager.getInstance().download(
                                        collectList[position].getVoid_path()
                                    )
                                    loadingDialog!!.show()
                                } else {
                                    // "1" is saved by the confirm button in dialog_tips and means
                                    // the user already accepted downloading over mobile data.
                                    if (Share.getGoods(activity!!) == "1") {
                                        DownloadLimitManager.getInstance().download(
                                            collectList[position].getVoid_path()
                                        )
                                    } else {
                                        dialog_tips(position)
                                    }

                                }

                            } else {
                                topic_id = collectList[position].course_id.toString()
                                catalog_id = collectList[position].id.toString()
                                // A complete local file is played directly: the file name is
                                // passed and void_path is left empty.
                                val intent = Intent(activity!!, VideoActivity::class.java)
                                intent.putExtra("course_id", topic_id)
                                intent.putExtra("catalog_id", catalog_id)
                                intent.putExtra("type", 1)
                                intent.putExtra("file", file_path_1.name)
                                intent.putExtra("void_path", "")
                                startActivity(intent)
                            }
                        } else {
                            // No local copy yet: download on Wi-Fi or with prior consent,
                            // otherwise ask first.
                            if (NetworkUtil.isConnectedByWifi(activity!!)) {
                                Apps.urder_id = "12"
                                DownloadLimitManager.getInstance().download(
                                    collectList[position].getVoid_path()
                                )
                                topic_id = collectList[position].course_id.toString()
                                catalog_id = collectList[position].id.toString()
                                loadingDialog!!.show()
                            } else {
                                if (Share.getGoods(activity!!) == "1") {
                                    Apps.urder_id = "12"
                                    DownloadLimitManager.getInstance().download(
                                        collectList[position].getVoid_path()
                                    )
                                    topic_id = collectList[position].course_id.toString()
                                    catalog_id = collectList[position].id.toString()
                                    loadingDialog!!.show()
                                } else {
                                    //去下载，要流量
                                    topic_id = collectList[position].course_id.toString()
                                    catalog_id = collectList[position].id.toString()
                                    dialog_tips(position)
                                }
                            }

                        }
                    }
                }


            })
        }
    }

    /**
     * Same rebuild pattern as initAdapter, but for the exercise list and its adapter.
     */
    private fun initExerciseAdapter(){
        if (recycler_message != null) {
            exerciseList.clear()
            recycler_message.layoutManager = LinearLayoutManager(activity!!)
            exerciseAdapter = ExerciseAdapter(activity!!, exerciseList, listener)
            recycler_message.adapter = exerciseAdapter
            exerciseAdapter!!.getListener(object : ItemClickListener {
                override fun onLongClick(position: Int) {

                }

                override fun onItemClick(position: Int) {

                   val intent = Intent(activity!!, CollectionActivity::class.java)
                    // position indexes arrayList, which handler fills in the same order as the
                    // rows shown, so the receiving screen can locate the tapped topic.
                    intent.putExtra("topic_id",exerciseList[position].topic.id.toString())
                    intent.putExtra("arrayList",gson!!.toJson(arrayList))
                    intent.putExtra("position",position)
                    startActivity(intent)
                }
            })
        }
    }


    /**
     * Passed to both adapters; its when has only an empty else, so clicks routed here have no
     * effect in this class.
     */
    private val listener: View.OnClickListener = View.OnClickListener { v ->
        when (v.getId()) {

            else -> {

            }
        }
    }

    override fun onResume() {
        super.onResume()

    }

    /**
     * 下载状态的EventBus回调
     * @param info
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun update(info: DownloadInfo) {
        // "download" is a progress tick and is ignored; only "over" leads anywhere, "error" and
        // "cancel" close the loading dialog, and the other statuses simply return.
        if ("download" == info.downloadStatus) {
            return
        }
        // Only an ".mp4" whose download was started from this screen (urder_id "12") opens the
        // player, using the ids stored at tap time.
        if ("over" == info.downloadStatus) {

            //下载成功后回调
            loadingDialog!!.dismiss()
            if (info.fileName.contains(".mp4") && Apps.urder_id =="12"){
                val intent = Intent(activity!!, VideoActivity::class.java)
                intent.putExtra("course_id", topic_id)
                intent.putExtra("catalog_id", catalog_id)
                intent.putExtra("type", 1)
                intent.putExtra("file", info.fileName)
                intent.putExtra("void_path", "")
                startActivity(intent)
            }
            return
        }
        // pause and wait return with the loading dialog still open.
        if ("pause".equals(info.downloadStatus) || "cancel".equals(info.downloadStatus) || "wait".equals(
                info.downloadStatus
            )
            || "error".equals(info.downloadStatus)
        ) {
            // A failed or cancelled download ends here, so its loading dialog closes.
            if ("error" == info.downloadStatus || "cancel" == info.downloadStatus) {
                loadingDialog!!.dismiss()
            }
            return
        }
    }


    override fun handler(msg: Message) {
        // Every message is expected to carry the response body as a String.
        val result = msg.obj as String
        when (msg.what) {
                        Config.COLLECTION_LIST_CODE -> {
                            loadingDialog!!.dismiss()

                            // An empty body is treated as a failed request and shows the offline
                            // panel, whose click retries.
                            if (result != "") {
                                linear_no_internet.visibility = View.GONE
                                recycler_message.visibility = View.VISIBLE
                                val jsonObject = JSONObject(result)
                                // Any other code shows the no-data panel and the server's msg as a
                                // toast.
                                if (jsonObject.optInt("code") == 200) {
                                    val data = jsonObject.optString("data")
                                    // type is read now, when the reply arrives, not when the
                                    // request was sent.
                                    if (type == 2){
                                        // This local list shadows the field of the same name and
                                        // is only handed to the adapter.
                                        val exerciseList = gson!!.fromJson<ArrayList<CollectionInfo>>(data,
                                            object : TypeToken<ArrayList<CollectionInfo>>() {

                                            }.type)
                                        exerciseAdapter!!.updateDataClear(exerciseList)
                                        // CollectionActivity gets this list together with the
                                        // tapped position.
                                        arrayList.clear()
                                        // Rebuilt on every exercise reply so the ids line up with
                                        // the rows just shown.
                                        for (i in exerciseList.indices){
                                            arrayList.add(exerciseList[i].topic.id.toString())
                                        }

                                        // An empty list swaps the RecyclerView for the no-data
                                        // panel.
                                        if (exerciseList.size == 0){
                                            linear_no_data.visibility = View.VISIBLE
                                            recycler_message.visibility = View.GONE
                                        }else{
                                            linear_no_data.visibility = View.GONE
                                            recycler_message.visibility = View.VISIBLE
                                        }
                                    }else{
                                        // Video replies parse into MessageInfo, the type the video
                                        // adapter and tap handling use.
                                        val collectList = gson!!.fromJson<ArrayList<MessageInfo>>(data,
                                            object : TypeToken<ArrayList<MessageInfo>>() {

                                            }.type)
                                        adapter!!.updateDataClear(collectList)

                                        // The null checks keep this branch from touching views
                                        // that the synthetic lookup cannot find.
                                        if (collectList.size == 0) {
                                            if (linear_no_data != null)
                                                linear_no_data.visibility = View.VISIBLE
                                            if (recycler_message != null)
                                                recycler_message.visibility = View.GONE
                                        } else {
                                            if (linear_no_data != null)
                                                linear_no_data.visibility = View.GONE
                                            if (recycler_message != null)
                                                recycler_message.visibility = View.VISIBLE
                                        }
                                    }
                                } else {
                                    linear_no_data.visibility = View.VISIBLE
                                    recycler_message.visibility = View.GONE
                                    showToastShort(activity!!, jsonObject.optString("msg"))
                                }
                            } else {
                                linear_no_internet.visibility = View.VISIBLE
                                recycler_message.visibility = View.GONE
                            }
                        }
        }
    }

    override fun loadData() {
        // Both flags must be set: isPrepared comes from createView, isVisable from the base class.
        if (!isPrepared || !isVisable) {
            return
        }else{
            // Each successful load resets the screen to the video tab, whatever tab was selected
            // before.
            relative_all.visibility = View.GONE
            text_collection_exercises.setTextColor(Color.parseColor("#9f9f9f"))
            view_collection_exercises.visibility = View.GONE
            text_collection_video.setTextColor(Color.parseColor("#fbac13"))
            view_collection_video.visibility = View.VISIBLE
            type = 1
            initAdapter()
            getOrder()
        }
    }

    private fun getOrder() {
        val params = JSONObject()
        // type 1 asks for collected videos and 2 for collected exercises; the reply comes back to
        // handler with COLLECTION_LIST_CODE.
        params.put("type",type)
        // The saved token goes with every request; the reply arrives on the handler passed below.
        params.put("token", Share.getToken(activity!!))
        HttpUtil.getInstance().postJson(Config.COLLECTION_LIST_URL, params.toString(),
            Config.COLLECTION_LIST_CODE, "", handler)
        // handler dismisses this dialog whether the reply is empty, a failure or a success.
        loadingDialog!!.show()
    }

    /**
     * Asks before downloading over mobile data; position picks the row in collectList whose path
     * is downloaded on confirm.
     */
    private fun dialog_tips(position:Int) {
        val inflater = layoutInflater
        val dialogView = inflater.inflate(R.layout.dialog_content1, null)
        // 初始化dialog
        dialog_tips = AlertDialog.Builder(activity, R.style.inputDialog).create()
        val window = dialog_tips!!.window
        window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog_tips!!.show()
        // The content is set after show because AlertDialog installs its own layout when first
        // shown, which would replace a view set earlier.
        dialog_tips!!.setContentView(dialogView)
        // Only the two buttons close the dialog, so every prompt ends in an explicit choice.
        dialog_tips!!.setCanceledOnTouchOutside(false)
        val text_dialog_sure =
            dialogView.findViewById<TextView>(R.id.text_dialog_sure)
        text_dialog_sure.setOnClickListener {
            dialog_tips!!.dismiss()
            // Saving "1" lets later taps off Wi-Fi skip this dialog and download at once.
            Share.saveGoods(activity!!, "1")
            // Without this mark, update would not open the player when the download ends.
            Apps.urder_id = "12"
            DownloadLimitManager.getInstance().download(
                collectList[position].getVoid_path()
            )
            loadingDialog!!.show()
        }
        val text_dialog_cancel =
            dialogView.findViewById<TextView>(R.id.text_dialog_cancel)
        text_dialog_cancel.setOnClickListener {
            // Clearing the flag means the next download off Wi-Fi asks again.
            Share.saveGoods(activity!!, "")
            dialog_tips!!.dismiss()
        }
    }
}
