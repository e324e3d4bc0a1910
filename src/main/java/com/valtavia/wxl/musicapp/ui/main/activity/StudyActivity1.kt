/*
 * Shows one catalog's study entries as a list and sends each tap to a video player, a question
 * screen or a download. The server reply has a "vedio", a "free" and a "chuang" item, and any of
 * them may be an empty array. getInfo posts the catalog and course ids, and handler picks a
 * class_type from which items are present. It then builds one to three StartInfo rows, stamps that
 * class_type on each and gives them to the adapter. Tapping a video row either opens VideoActivity
 * with a local file or starts a download through DownloadLimitManager, whose DownloadInfo events
 * reach update over EventBus. The static Apps.urder_id and Apps.order_number serve as shared flags
 * that decide whether those events drive this screen's progress bar and player launch.
 */
package com.valtavia.wxl.musicapp.ui.main.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Message
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.evsaria.forum.ui.listener.ItemClickListener
import com.valtavia.wxl.musicapp.Apps
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Config
import com.valtavia.wxl.musicapp.base.ProActivity
import com.valtavia.wxl.musicapp.base.Share
import com.valtavia.wxl.musicapp.download.Constant
import com.valtavia.wxl.musicapp.download.DownloadInfo
import com.valtavia.wxl.musicapp.download.limit.DownloadLimitManager
import com.valtavia.wxl.musicapp.info.StartInfo
import com.valtavia.wxl.musicapp.ui.main.adapter.StudyAdapter
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.NetworkUtil

import java.io.File

import kotlinx.android.synthetic.main.ui_study_gallery.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONObject

/**
 * Fills ProActivity's hooks: the layout id, the intent setup in initData, the retry listener in
 * initListener, and handler, which receives the HTTP reply that getInfo requests.
 */
class StudyActivity1: ProActivity() {

    /**
     * Holds the confirm dialog that dialog_tips() creates. Each call builds a new dialog and
     * overwrites this reference, so only the latest one is reachable from here.
     */
    private var dialog_tips: Dialog?= null
    /**
     * Created anew in every loadData call. onResume runs loadData before getInfo, so the adapter
     * exists when the reply reaches handler, which uses it with !!.
     */
    var adapter: StudyAdapter?= null

    /**
     * Raw text of the reply's "data" field. The present-or-empty tests in handler are plain
     * substring checks on this text, not JSON lookups.
     */
    var data = ""
    /**
     * The three ids are read in initData with + "", so a missing extra becomes the four-letter
     * text "null" rather than a Kotlin null; for example getStringExtra returning null gives
     * "null".
     */
    var catalog_id= ""
    var course_id= ""
    var void_path = ""
    /**
     * Set in handler to the number of rows built for the current reply: 3, 2 or 1.
     */
    var coutetn = 0
    /**
     * Layout code chosen in handler from which reply items are present: 1 vedio only, 2 free only,
     * 3 chuang only, 4 vedio+free, 5 vedio+chuang, 6 free+chuang, 7 all three. onItemClick
     * branches on the copy stored in each row.
     */
    var class_type = 0 //判断有哪些类型
    /**
     * Backing list handed to the adapter in loadData and cleared on every onResume; onItemClick
     * and the "over" event read rows from it by position, and the video intents always take ids
     * from index 0.
     */
    var collectList1 = ArrayList<StartInfo>()
    /**
     * Most recent DownloadInfo received by update; onDestroy passes it to cancelDownload unless
     * order_number holds the "******" value.
     */
    var lastDownload: DownloadInfo?= null
    override fun initView() {

    }

    override fun setContentView(): Int {
        return R.layout.ui_study_gallery
    }

    /**
     * Reads the screen title and the three ids from the launching intent, colours the status bar
     * and title bar green, and sets the right title, which leads to onRightClick.
     */
    override fun initData() {

        titleBar!!.title = intent.getStringExtra("title")

        setStatusBar(R.color.green)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.green))

        // Example: an intent with course_id "12" but no catalog_id leaves course_id = "12" and
        // catalog_id = "null", and that text is what getInfo later posts.
        course_id = intent.getStringExtra("course_id")+""
        catalog_id = intent.getStringExtra("catalog_id")+""
        void_path = intent.getStringExtra("void_path")+""

        titleBar!!.setRightColor(Color.parseColor("#ffffff"))
        // Text of the right-hand title button; tapping it runs onRightClick, which opens
        // ErrorListActivity.
        titleBar!!.rightTitle = "错题集"

        // The guard stops a second registration from throwing. A branch below that leaves for a
        // question screen unregisters, and onResume registers again on coming back.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault() .register(this)
        }

    }

    /**
     * Rebuilds the list view from scratch: a vertical LinearLayoutManager, a new StudyAdapter over
     * collectList1, and the click listener that routes each tap. onResume calls it after clearing
     * collectList1, so the list starts empty until handler supplies rows.
     */
    private fun loadData(){
        recycler_message.layoutManager = LinearLayoutManager(this)
        adapter = StudyAdapter(this, collectList1)
        recycler_message.adapter = adapter
        // The listener receives the tapped row's position as tag. The action depends on the row's
        // class_type and, for the two- and three-row layouts, on that position, which matches the
        // order in which handler added the rows.
        adapter!!.getListener(object : ItemClickListener{
            override fun onItemClick(tag: Int) {
                var url_ = ""

                // A row whose lock_status is 1 takes no action at all, so no toast, download or
                // navigation happens.
                if (collectList1[tag].lock_status != 1){
                    if (collectList1[tag].class_type == 1){
                        // With only the video row present, a row with an empty void_path only
                        // shows a toast; otherwise the local copy is checked and then played or
                        // downloaded.
                        if (collectList1[tag].void_path == ""){
                            showToastShort("暂未上传视频")
                        }else{
                            // These two values are the exact pair that update() checks, so
                            // progress, wait and completion events that follow count as this
                            // screen's download.
                            Apps.urder_id = ""
                            Apps.order_number = "--------"
                            // The local file name is the path's tail from the last slash, slash
                            // included. For example "v/abc.mp4" gives index 1 and "/abc.mp4", and
                            // File(FILE_PATH, "/abc.mp4") resolves to FILE_PATH/abc.mp4.
                            url_ = collectList1[tag].void_path!!
                            val position_ = collectList1[tag].void_path!!.lastIndexOf("/")
                            url_ = url_.substring(position_)
                            // mkdir creates only the last directory of FILE_PATH, while the
                            // class_type 7 branch uses mkdirs, which also creates missing parents.
                            val file = File(Constant.FILE_PATH)
                            if (!file.exists()) {    //判断文件夹是否存在，不存在则创建
                                file.mkdir()
                            }
                            val fileel = File(Constant.FILE_PATH, url_)
                            // A local file shorter than the length DownloadLimitManager reports
                            // for the same path counts as incomplete and goes to the download
                            // step. For example, 3 MB on disk against 10 MB reported downloads;
                            // equal lengths open the player.
                            if (fileel.exists()) {   //判断下载好的文件是否小于该文件的长度
                                if (fileel.length() < DownloadLimitManager.getInstance().getContentLength(collectList1[tag].void_path)) {
                                    // On Wi-Fi the download starts at once. Otherwise it starts
                                    // only if the stored goods flag is "1", which the confirm
                                    // button of dialog_tips saves; any other value opens that
                                    // dialog for this row.
                                    if (NetworkUtil.isConnectedByWifi(this@StudyActivity1)){
                                        DownloadLimitManager.getInstance().download(collectList1[tag].void_path!!)
                                    }else{
                                        if (Share.getGoods(this@StudyActivity1) == "1"){
                                            DownloadLimitManager.getInstance().download(collectList1[tag].void_path!!)
                                        }else{
                                            dialog_tips(tag)
                                        }
                                    }
                                } else {
                                    // Plays the local file. course_id and catalog_id come from row
                                    // 0 and void_path from this activity's own intent extra, not
                                    // from the tapped row; "file" passes only the bare file name.
                                    val intent = Intent(context, VideoActivity::class.java)
                                    intent.putExtra("course_id", collectList1[0].course_id)
                                    intent.putExtra("catalog_id", collectList1[0].catalog_id)
                                    intent.putExtra("type", 1)
                                    intent.putExtra("void_path", void_path)
                                    intent.putExtra("file", fileel.name)
                                    startActivity(intent)
                                    // Changing urder_id from "" means update() ignores any later
                                    // download events for this screen until a new video tap resets
                                    // it.
                                    Apps.urder_id = "0"
                                }
                            } else {
                                if (NetworkUtil.isConnectedByWifi(this@StudyActivity1)){
                                    DownloadLimitManager.getInstance().download(collectList1[tag].void_path!!)
                                }else{
                                    if (Share.getGoods(this@StudyActivity1) == "1"){
                                        DownloadLimitManager.getInstance().download(collectList1[tag].void_path!!)
                                    }else{
                                        dialog_tips(tag)
                                    }
                                }
                            }
                        }
                    }else if (collectList1[tag].class_type == 2){
                        // Free-only layout: opens QuestionActivity with the row's ids and type 1,
                        // and sets urder_id to "1" so that update() ignores download events.
                        EventBus.getDefault().unregister(this@StudyActivity1)
                        val intent = Intent(context, QuestionActivity::class.java)
                        intent.putExtra("course_id", collectList1[tag].course_id)
                        intent.putExtra("catalog_id", collectList1[tag].catalog_id)
                        intent.putExtra("type", 1)
                        startActivity(intent)
                        Apps.urder_id = "1"
                    }else if (collectList1[tag].class_type == 3){
                        EventBus.getDefault().unregister(this@StudyActivity1)
                        // Chuang-only layout: opens QuestionXuanActivity with type 2 and sets
                        // urder_id to "2"; unregistering first keeps update() from running while
                        // the question screen is open.
                        val intent = Intent(context, QuestionXuanActivity::class.java)
                        intent.putExtra("course_id", collectList1[tag].course_id)
                        intent.putExtra("catalog_id", collectList1[tag].catalog_id)
                        intent.putExtra("type", 2)
                        startActivity(intent)
                        Apps.urder_id = "2"
                    }else if (collectList1[tag].class_type == 4){
                        //顶部两个
                        when (tag) {
                            // Layout 4 has the video at position 0 and free at position 1. The
                            // video path below repeats the class_type 1 flow step for step.
                            0 -> {
                                if (collectList1[tag].void_path == ""){
                                    showToastShort("暂未上传视频")
                                }else{
                                    Apps.urder_id = ""
                                    Apps.order_number = "--------"
                                    url_ = collectList1[tag].void_path!!
                                    val position_ = collectList1[tag].void_path!!.lastIndexOf("/")
                                    url_ = url_.substring(position_)
                                    val file = File(Constant.FILE_PATH)
                                    if (!file.exists()) {    //判断文件夹是否存在，不存在则创建
                                        file.mkdir()
                                    }
                                    val fileel = File(Constant.FILE_PATH, url_)
                                    if (fileel.exists()) {   //判断下载好的文件是否小于该文件的长度
                                        if (fileel.length() < DownloadLimitManager.getInstance().getContentLength(collectList1[tag].void_path)) {
                                            if (NetworkUtil.isConnectedByWifi(this@StudyActivity1)){
                                                DownloadLimitManager.getInstance().download(collectList1[tag].void_path!!)
                                            }else{
                                                if (Share.getGoods(this@StudyActivity1) == "1"){
                                                    DownloadLimitManager.getInstance().download(collectList1[tag].void_path!!)
                                                }else{
                                                    dialog_tips(tag)
                                                }
                                            }
                                        } else {
                                            val intent = Intent(context, VideoActivity::class.java)
                                            intent.putExtra("course_id", collectList1[0].course_id)
                                            intent.putExtra("catalog_id", collectList1[0].catalog_id)
                                            intent.putExtra("type", 1)
                                            intent.putExtra("void_path", void_path)
                                            intent.putExtra("file", fileel.name)
                                            startActivity(intent)
                                            Apps.urder_id = "0"
                                        }
                                    } else {
                                        if (NetworkUtil.isConnectedByWifi(this@StudyActivity1)){
                                            DownloadLimitManager.getInstance().download(collectList1[tag].void_path!!)
                                        }else{
                                            if (Share.getGoods(this@StudyActivity1) == "1"){
                                                DownloadLimitManager.getInstance().download(collectList1[tag].void_path!!)
                                            }else{
                                                dialog_tips(tag)
                                            }
                                        }
                                    }
                                }
                            }
                            // Position 1 in layout 4 is the free item, which goes to
                            // QuestionActivity with type 1, the same as the free-only case.
                            1 -> {
                                EventBus.getDefault().unregister(this@StudyActivity1)
                                val intent = Intent(context, QuestionActivity::class.java)
                                intent.putExtra("course_id", collectList1[tag].course_id)
                                intent.putExtra("catalog_id", collectList1[tag].catalog_id)
                                intent.putExtra("type", 1)
                                startActivity(intent)
                                Apps.urder_id = "1"
                            }
                        }
                    }else if (collectList1[tag].class_type == 5){
//顶部两个
                        when (tag) {
                            // Layout 5 has the video at position 0 and chuang at position 1;
                            // position 0 follows the same play-or-download flow as class_type 1.
                            0 -> {
                                if (collectList1[tag].void_path == ""){
                                    showToastShort("暂未上传视频")
                                }else{
                                    Apps.urder_id = ""
                                    Apps.order_number = "--------"
                                    url_ = collectList1[tag].void_path!!
                                    val position_ = collectList1[tag].void_path!!.lastIndexOf("/")
                                    url_ = url_.substring(position_)
                                    val file = File(Constant.FILE_PATH)
                                    if (!file.exists()) {    //判断文件夹是否存在，不存在则创建
                                        file.mkdir()
                                    }
                                    val fileel = File(Constant.FILE_PATH, url_)
                                    if (fileel.exists()) {   //判断下载好的文件是否小于该文件的长度
                                        if (fileel.length() < DownloadLimitManager.getInstance().getContentLength(collectList1[tag].void_path)) {
                                            if (NetworkUtil.isConnectedByWifi(this@StudyActivity1)){
                                                DownloadLimitManager.getInstance().download(collectList1[tag].void_path!!)
                                            }else{
                                                if (Share.getGoods(this@StudyActivity1) == "1"){
                                                    DownloadLimitManager.getInstance().download(collectList1[tag].void_path!!)
                                                }else{
                                                    dialog_tips(tag)
                                                }
                                            }
                                        } else {
                                            val intent = Intent(context, VideoActivity::class.java)
                                            intent.putExtra("course_id", collectList1[0].course_id)
                                            intent.putExtra("catalog_id", collectList1[0].catalog_id)
                                            intent.putExtra("type", 1)
                                            intent.putExtra("void_path", void_path)
                                            intent.putExtra("file", fileel.name)
                                            startActivity(intent)
                                            Apps.urder_id = "0"
                                        }
                                    } else {
                                        if (NetworkUtil.isConnectedByWifi(this@StudyActivity1)){
                                            DownloadLimitManager.getInstance().download(collectList1[tag].void_path!!)
                                        }else{
                                            if (Share.getGoods(this@StudyActivity1) == "1"){
                                                DownloadLimitManager.getInstance().download(collectList1[tag].void_path!!)
                                            }else{
                                                dialog_tips(tag)
                                            }
                                        }
                                    }
                                }
                            }
                            // Position 1 in layout 5 is the chuang item, so it opens
                            // QuestionXuanActivity with type 2 and urder_id "2".
                            1 -> {
                                EventBus.getDefault().unregister(this@StudyActivity1)
                                val intent = Intent(context, QuestionXuanActivity::class.java)
                                intent.putExtra("course_id", collectList1[tag].course_id)
                                intent.putExtra("catalog_id", collectList1[tag].catalog_id)
                                intent.putExtra("type", 2)
                                startActivity(intent)
                                Apps.urder_id = "2"
                            }
                        }
                    }else if (collectList1[tag].class_type == 6){
                        // Layout 6 has no video row, so neither position touches the download
                        // flags or files: position 0 (free) opens QuestionActivity and position 1
                        // (chuang) opens QuestionXuanActivity.
                        when (tag) {
                            0 -> {
                                EventBus.getDefault().unregister(this@StudyActivity1)
                                val intent = Intent(context, QuestionActivity::class.java)
                                intent.putExtra("course_id", collectList1[tag].course_id)
                                intent.putExtra("catalog_id", collectList1[tag].catalog_id)
                                intent.putExtra("type", 1)
                                startActivity(intent)
                                Apps.urder_id = "1"
                            }
                            1 -> {
                                EventBus.getDefault().unregister(this@StudyActivity1)
                                val intent = Intent(context, QuestionXuanActivity::class.java)
                                intent.putExtra("course_id", collectList1[tag].course_id)
                                intent.putExtra("catalog_id", collectList1[tag].catalog_id)
                                intent.putExtra("type", 2)
                                startActivity(intent)
                                Apps.urder_id = "2"
                            }
                        }
                    }else if (collectList1[tag].class_type == 7){
                        // Layout 7 has all three rows in handler's order: 0 video, 1 free, 2
                        // chuang. Only this video branch creates FILE_PATH with mkdirs.
                        when (tag) {
                            0 -> {
                                if (collectList1[tag].void_path == ""){
                                    showToastShort("暂未上传视频")
                                }else{
                                    Apps.urder_id = ""
                                    Apps.order_number = "--------"
                                    url_ = collectList1[tag].void_path!!
                                    val position_ = collectList1[tag].void_path!!.lastIndexOf("/")
                                    url_ = url_.substring(position_)
                                    val file = File(Constant.FILE_PATH)
                                    if (!file.exists()) {    //判断文件夹是否存在，不存在则创建
                                        file.mkdirs()
                                    }
                                    val fileel = File(Constant.FILE_PATH, url_)
                                    if (fileel.exists()) {   //判断下载好的文件是否小于该文件的长度
                                        if (fileel.length() < DownloadLimitManager.getInstance().getContentLength(collectList1[tag].void_path)) {
                                            if (NetworkUtil.isConnectedByWifi(this@StudyActivity1)){
                                                DownloadLimitManager.getInstance().download(collectList1[tag].void_path!!)
                                            }else{
                                                if (Share.getGoods(this@StudyActivity1) == "1"){
                                                    DownloadLimitManager.getInstance().download(collectList1[tag].void_path!!)
                                                }else{
                                                    dialog_tips(tag)
                                                }
                                            }
                                        } else {
                                            val intent = Intent(context, VideoActivity::class.java)
                                            intent.putExtra("course_id", collectList1[0].course_id)
                                            intent.putExtra("catalog_id", collectList1[0].catalog_id)
                                            intent.putExtra("type", 1)
                                            intent.putExtra("void_path", void_path)
                                            intent.putExtra("file", fileel.name)
                                            startActivity(intent)
                                            Apps.urder_id = "0"
                                        }
                                    } else {
                                        if (NetworkUtil.isConnectedByWifi(this@StudyActivity1)){
                                            DownloadLimitManager.getInstance().download(collectList1[tag].void_path!!)
                                        }else{
                                            if (Share.getGoods(this@StudyActivity1) == "1"){
                                                DownloadLimitManager.getInstance().download(collectList1[tag].void_path!!)
                                            }else{
                                                dialog_tips(tag)
                                            }
                                        }
                                    }
                                }
                            }
                            1 -> {
                                EventBus.getDefault().unregister(this@StudyActivity1)
                                val intent = Intent(context, QuestionActivity::class.java)
                                intent.putExtra("course_id", collectList1[tag].course_id)
                                intent.putExtra("catalog_id", collectList1[tag].catalog_id)
                                intent.putExtra("type", 1)
                                startActivity(intent)
                                Apps.urder_id = "1"
                            }
                            // Position 2 exists only in layout 7; it is the chuang row and opens
                            // QuestionXuanActivity with type 2.
                            2 -> {
                                EventBus.getDefault().unregister(this@StudyActivity1)
                                val intent = Intent(context, QuestionXuanActivity::class.java)
                                intent.putExtra("course_id", collectList1[tag].course_id)
                                intent.putExtra("catalog_id", collectList1[tag].catalog_id)
                                intent.putExtra("type", 2)
                                startActivity(intent)
                                Apps.urder_id = "2"
                            }
                        }
                    }
                }
            }
            override fun onLongClick(position: Int) {
            }
        })

    }

    /**
     * Opens ErrorListActivity with the ids this screen was started with, read from the intent in
     * initData, not from any list row.
     */
    override fun onRightClick(v: View) {
        super.onRightClick(v)
        val intent = Intent(this, ErrorListActivity::class.java)
        intent.putExtra("course_id", course_id)
        intent.putExtra("catalog_id", catalog_id)
        startActivity(intent)
    }

    /**
     * Runs on first show and on every return from a question, player or error-list screen. It
     * re-registers with EventBus, empties the list, builds a new adapter, then requests fresh
     * data.
     */
    override fun onResume() {
        super.onResume()
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this)
        }
        // Clearing before loadData makes the new adapter start empty, so rows from the previous
        // visit are not shown while the request is in flight.
        collectList1.clear()
        loadData()
        getInfo()
        // Hides the download progress panel; a later "download" or "wait" event that passes the
        // flag check shows it again.
        relative_all.visibility = View.GONE
    }
    override fun initListener() {
        // The no-network view doubles as a retry button and re-sends the same request with the
        // current ids.
        linear_no_internet.setOnClickListener {
            getInfo()
        }
    }

    private val listener = View.OnClickListener {
        when(it.id){

        }
    }
    /**
     * Receives the HTTP reply posted by getInfo. msg.obj is cast to String, the reply body, before
     * msg.what selects the branch.
     */
    override fun handler(msg: Message) {
        val content = msg.obj as String
        when(msg.what){
            Config.GET_PROGRESS_CODE->{
                // The loading dialog opened in getInfo closes on every GET_PROGRESS_CODE reply,
                // empty or not.
                loadingDialog!!.dismiss()
                // An empty body switches to the no-network view, whose tap calls getInfo again. A
                // non-empty body shows the list and goes on to parse the reply.
                if (content != ""){
                    recycler_message.visibility = View.VISIBLE
                    linear_no_internet.visibility = View.GONE
                    val jsonObject = JSONObject(content)
                    val code = jsonObject.optInt("code")
                    // Replies whose code is not 200 leave the list and views as they are, with no
                    // message shown.
                    if (code == 200){
                        data = jsonObject.optString("data")
                        val jsonObject_data = jsonObject.optJSONObject("data")
                        // An item counts as empty only if the data text contains its key followed
                        // by the exact text :[] with no space. A present item is read with
                        // getJSONObject, which throws JSONException if it is missing or not an
                        // object. For example, data {"vedio":{…},"free":[],"chuang":{…}} takes the
                        // class_type 5 branch. If all three are empty, no branch matches, infos
                        // stays empty and class_type keeps its previous value.
                        val infos = ArrayList<StartInfo>()
                        //根据vedio、free、chuang中哪些为空决定class_type和条目
                        if (!data.contains("\"vedio\":[]") && !data.contains("\"free\":[]") && !data.contains("\"chuang\":[]")){
                            //都有，三个条目
                            coutetn = 3
                            // All three items present gives three rows in the order vedio, free,
                            // chuang, which is the position order that the class_type 7 click
                            // branch expects.
                            class_type = 7

                            // Only rows built from "vedio" get void_path. The free and chuang rows
                            // leave it unset, which is fine because their click branches never
                            // read it.
                            var info1 = StartInfo()
                            val jsonObject_course = jsonObject_data.getJSONObject("vedio")
                            val star = jsonObject_course.getInt("star")
                            val study_status = jsonObject_course.getInt("study_status")
                            val course_id = jsonObject_course.getString("course_id")
                            val catalog_id = jsonObject_course.getString("catalog_id")
                            val type = jsonObject_course.getInt("type")
                            val lock_status = jsonObject_course.getInt("lock_status")
                            val void_path = jsonObject_course.getString("void_path")
                            info1.catalog_id = catalog_id
                            info1.course_id = course_id
                            info1.lock_status = lock_status
                            info1.void_path = void_path
                            info1.type = type
                            info1.star = star
                            info1.study_status = study_status
                            infos.add(info1)

                            // Second row, from the "free" object, with the same fields except
                            // void_path.
                            info1 = StartInfo()
                            val jsonObject_duikang = jsonObject_data.getJSONObject("free")
                            val star_d = jsonObject_duikang.getInt("star")
                            val study_status_d = jsonObject_duikang.getInt("study_status")
                            val course_id_d = jsonObject_duikang.getString("course_id")
                            val catalog_id_d = jsonObject_duikang.getString("catalog_id")
                            val type_d = jsonObject_duikang.getInt("type")
                            val lock_status_d = jsonObject_duikang.getInt("lock_status")
                            info1.catalog_id = catalog_id_d
                            info1.course_id = course_id_d
                            info1.lock_status = lock_status_d
                            info1.type = type_d
                            info1.star = star_d
                            info1.study_status = study_status_d
                            infos.add(info1)

                            // Third row, from the "chuang" object; getInt and getString throw if
                            // any of these keys is missing.
                            info1 = StartInfo()
                            val jsonObject_dingdian = jsonObject_data.getJSONObject("chuang")
                            val star_dd = jsonObject_dingdian.getInt("star")
                            val study_status_dd = jsonObject_dingdian.getInt("study_status")
                            val course_id_dd = jsonObject_dingdian.getString("course_id")
                            val catalog_id_dd = jsonObject_dingdian.getString("catalog_id")
                            val type_dd = jsonObject_dingdian.getInt("type")
                            val lock_status_dd = jsonObject_dingdian.getInt("lock_status")
                            info1.catalog_id = catalog_id_dd
                            info1.course_id = course_id_dd
                            info1.lock_status = lock_status_dd
                            info1.type = type_dd
                            info1.star = star_dd
                            info1.study_status = study_status_dd
                            infos.add(info1)
                        }else if (!data.contains("\"vedio\":[]") && data.contains("\"free\":[]") && !data.contains("\"chuang\":[]")){
                            //左边视频，右边chuang
                            coutetn = 2
                            // vedio and chuang present, free empty: the video row comes first and
                            // the chuang row second, matching positions 0 and 1 in the class_type
                            // 5 click branch.
                            class_type = 5
                            //首先是视频
                            var info1 = StartInfo()
                            val jsonObject_video = jsonObject_data.getJSONObject("vedio")
                            val star_dk = jsonObject_video.getInt("star")
                            val study_status_dk = jsonObject_video.getInt("study_status")
                            val course_id_dk = jsonObject_video.getString("course_id")
                            val catalog_id_dk = jsonObject_video.getString("catalog_id")
                            val type_dk = jsonObject_video.getInt("type")
                            val lock_status_dk = jsonObject_video.getInt("lock_status")
                            val void_path = jsonObject_video.getString("void_path")
                            info1.catalog_id = catalog_id_dk
                            info1.course_id = course_id_dk
                            info1.lock_status = lock_status_dk
                            info1.void_path = void_path
                            info1.type = type_dk
                            info1.star = star_dk
                            info1.study_status = study_status_dk
                            infos.add(info1)

                            info1 = StartInfo()
                            val jsonObject_dk = jsonObject_data.getJSONObject("chuang")
                            val star_dic = jsonObject_dk.getInt("star")
                            val study_status_dic = jsonObject_dk.getInt("study_status")
                            val course_id_dic = jsonObject_dk.getString("course_id")
                            val catalog_id_dic = jsonObject_dk.getString("catalog_id")
                            val type_dic = jsonObject_dk.getInt("type")
                            val lock_status_dic = jsonObject_dk.getInt("lock_status")
                            info1.catalog_id = catalog_id_dic
                            info1.course_id = course_id_dic
                            info1.lock_status = lock_status_dic
                            info1.type = type_dic
                            info1.star = star_dic
                            info1.study_status = study_status_dic
                            infos.add(info1)
                        }else if (data.contains("\"vedio\":[]") && !data.contains("\"free\":[]") && data.contains("\"chuang\":[]")){
                            //只有free
                            coutetn = 1
                            // Only free present: a single row that the click listener sends to
                            // QuestionActivity.
                            class_type = 2
                            val info1 = StartInfo()
                            val jsonObject_duikang = jsonObject_data.getJSONObject("free")
                            val star_d = jsonObject_duikang.getInt("star")
                            val study_status_d = jsonObject_duikang.getInt("study_status")
                            val course_id_d = jsonObject_duikang.getString("course_id")
                            val catalog_id_d = jsonObject_duikang.getString("catalog_id")
                            val type_d = jsonObject_duikang.getInt("type")
                            val lock_status_d = jsonObject_duikang.getInt("lock_status")
                            info1.catalog_id = catalog_id_d
                            info1.course_id = course_id_d
                            info1.lock_status = lock_status_d
                            info1.type = type_d
                            info1.star = star_d
                            info1.study_status = study_status_d
                            infos.add(info1)
                        }else if (data.contains("\"vedio\":[]") && !data.contains("\"free\":[]") && !data.contains("\"chuang\":[]")){
                            //左边free，右边chuang
                            coutetn = 2
                            // free and chuang present, vedio empty: two rows with no void_path,
                            // the free row at position 0 and the chuang row at position 1.
                            class_type = 6
                            var info1 = StartInfo()
                            val jsonObject_video = jsonObject_data.getJSONObject("free")
                            val star_video = jsonObject_video.getInt("star")
                            val study_status_video = jsonObject_video.getInt("study_status")
                            val course_id_video = jsonObject_video.getString("course_id")
                            val catalog_id_video = jsonObject_video.getString("catalog_id")
                            val type_video = jsonObject_video.getInt("type")
                            val lock_status_video = jsonObject_video.getInt("lock_status")
                            info1.catalog_id = catalog_id_video
                            info1.course_id = course_id_video
                            info1.lock_status = lock_status_video
                            info1.type = type_video
                            info1.star = star_video
                            info1.study_status = study_status_video
                            infos.add(info1)

                            info1 = StartInfo()
                            val jsonObject_dk = jsonObject_data.getJSONObject("chuang")
                            val star_dic = jsonObject_dk.getInt("star")
                            val study_status_dic = jsonObject_dk.getInt("study_status")
                            val course_id_dic = jsonObject_dk.getString("course_id")
                            val catalog_id_dic = jsonObject_dk.getString("catalog_id")
                            val type_dic = jsonObject_dk.getInt("type")
                            val lock_status_dic = jsonObject_dk.getInt("lock_status")
                            info1.catalog_id = catalog_id_dic
                            info1.course_id = course_id_dic
                            info1.lock_status = lock_status_dic
                            info1.type = type_dic
                            info1.star = star_dic
                            info1.study_status = study_status_dic
                            infos.add(info1)
                        }else if (!data.contains("\"vedio\":[]") && data.contains("\"free\":[]") && data.contains("\"chuang\":[]")){
                            //只有视频
                            coutetn = 1
                            // Only vedio present: a single video row that the click listener sends
                            // through the play-or-download flow.
                            class_type = 1
                            log("1111111111111")
                            val info1 = StartInfo()
                            val jsonObject_video = jsonObject_data.getJSONObject("vedio")
                            val star_v = jsonObject_video.getInt("star")
                            val study_status_v = jsonObject_video.getInt("study_status")
                            val course_id_v = jsonObject_video.getString("course_id")
                            val catalog_id_v = jsonObject_video.getString("catalog_id")
                            val type_v = jsonObject_video.getInt("type")
                            val lock_status_v = jsonObject_video.getInt("lock_status")
                            val void_path_v = jsonObject_video.getString("void_path")
                            info1.catalog_id = catalog_id_v
                            info1.course_id = course_id_v
                            info1.lock_status = lock_status_v
                            info1.void_path = void_path_v
                            info1.type = type_v
                            info1.star = star_v
                            info1.study_status = study_status_v
                            infos.add(info1)
                        }else if (data.contains("\"vedio\":[]") && data.contains("\"free\":[]") && !data.contains("\"chuang\":[]")){
                            //只有chuang
                            coutetn = 1
                            // Only chuang present: a single row that the click listener sends to
                            // QuestionXuanActivity.
                            class_type = 3
                            val info1 = StartInfo()
                            val jsonObject_chuang = jsonObject_data.getJSONObject("chuang")
                            val star_c = jsonObject_chuang.getInt("star")
                            val study_status_c = jsonObject_chuang.getInt("study_status")
                            val course_id_c = jsonObject_chuang.getString("course_id")
                            val catalog_id_c = jsonObject_chuang.getString("catalog_id")
                            val type_c = jsonObject_chuang.getInt("type")
                            val lock_status_c = jsonObject_chuang.getInt("lock_status")
                            info1.catalog_id = catalog_id_c
                            info1.course_id = course_id_c
                            info1.lock_status = lock_status_c
                            info1.type = type_c
                            info1.star = star_c
                            info1.study_status = study_status_c
                            infos.add(info1)
                        }else if (!data.contains("\"vedio\":[]") && !data.contains("\"free\":[]") && data.contains("\"chuang\":[]")){
                            //左边视频，右边free
                            coutetn = 2
                            // vedio and free present, chuang empty: the video row at position 0
                            // and the free row at position 1, as the class_type 4 click branch
                            // expects.
                            class_type = 4
                            var info1 = StartInfo()
                            val jsonObject_video = jsonObject_data.getJSONObject("vedio")
                            val star_v = jsonObject_video.getInt("star")
                            val study_status_v = jsonObject_video.getInt("study_status")
                            val course_id_v = jsonObject_video.getString("course_id")
                            val catalog_id_v = jsonObject_video.getString("catalog_id")
                            val type_v = jsonObject_video.getInt("type")
                            val lock_status_v = jsonObject_video.getInt("lock_status")
                            val void_path_v = jsonObject_video.getString("void_path")
                            info1.catalog_id = catalog_id_v
                            info1.course_id = course_id_v
                            info1.void_path = void_path_v
                            info1.lock_status = lock_status_v
                            info1.type = type_v
                            info1.star = star_v
                            info1.study_status = study_status_v
                            infos.add(info1)

                            info1 = StartInfo()
                            val jsonObject_free = jsonObject_data.getJSONObject("free")
                            val star_f = jsonObject_free.getInt("star")
                            val study_status_f = jsonObject_free.getInt("study_status")
                            val course_id_f = jsonObject_free.getString("course_id")
                            val catalog_id_f = jsonObject_free.getString("catalog_id")
                            val type_f = jsonObject_free.getInt("type")
                            val lock_status_f = jsonObject_free.getInt("lock_status")
                            info1.catalog_id = catalog_id_f
                            info1.course_id = course_id_f
                            info1.lock_status = lock_status_f
                            info1.type = type_f
                            info1.star = star_f
                            info1.study_status = study_status_f
                            infos.add(info1)
                        }
                        // Stamps the same class_type on every row, so the click listener can
                        // choose its branch from the tapped row alone.
                        for(j in 0 until infos.size){
                            infos[j].class_type = class_type
                        }
                        // Hands the newly built rows to the adapter, which redraws the list.
                        adapter!!.updateDataClear(infos)
                    }
                }else{
                    recycler_message.visibility = View.GONE
                    linear_no_internet.visibility = View.VISIBLE
                }

            }
        }
    }

    /**
     * Requests this catalog's entry list, type 1, with the stored token. The reply comes back to
     * handler() with GET_PROGRESS_CODE, which closes the loading dialog.
     */
    private fun getInfo(){

        val json = JSONObject()
        json.put("catalog_id",catalog_id)
        json.put("course_id",course_id)
        json.put("type",1)
        json.put("token",Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.GET_PROGRESS_URL,json.toString(),Config.GET_PROGRESS_CODE,"",handler)
        loadingDialog!!.show()
    }

    /**
     * Called on the main thread for each DownloadInfo posted on the default EventBus while this
     * activity is registered, so it can touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun update(info: DownloadInfo) {
        // Saved so that onDestroy can cancel the most recent transfer.
        lastDownload = info
        when (info.downloadStatus) {
            "download" -> {
                // Progress is shown only while both shared flags still hold the pair set just
                // before a video download. Once a player or question screen has changed urder_id,
                // events are ignored.
                if (Apps.urder_id == "" && Apps.order_number == "--------"){
                    relative_all.visibility = View.VISIBLE
                    val a = info.progress
                    // Scales progress to the bar's max. For example, progress 2,500,000 of total
                    // 10,000,000 with a max of 100 gives 25, shown as "25%", and sets the bar to
                    // 25.
                    val jindu = a * pb_bar.max / info.total
                    text_jindu.text = "$jindu%"
                    pb_bar.progress = jindu.toInt()
                }
            }
            "over" -> {
                // The panel hides on completion whether or not the flags match.
                relative_all.visibility = View.GONE
                val file_name = info.fileName
                // Only a finished file whose name contains ".mp4" can open the player, and only if
                // the flags still show this screen's download; the ids come from row 0 as in the
                // tap branches.
                if (file_name.contains(".mp4")){
                    log("====================")
                    if (Apps.urder_id == "" && Apps.order_number == "--------") {
                        log("*****************")
                        val intent = Intent(context, VideoActivity::class.java)
                        intent.putExtra("course_id", collectList1[0].course_id)
                        intent.putExtra("catalog_id", collectList1[0].catalog_id)
                        intent.putExtra("type", 1)
                        intent.putExtra("void_path", void_path)
                        intent.putExtra("file", info.fileName)
                        startActivity(intent)
                        // Moving urder_id off "" stops a repeated "over" event from opening a
                        // second player.
                        Apps.urder_id = "0"
                    }
                }
                // Stops receiving events after any completion; onResume registers again when the
                // user comes back.
                EventBus.getDefault().unregister(this)
            }
            "pause" -> {

            }
            "cancel" -> {
                // Only a toast; unlike "error", it makes no call to cancelDownload.
                Toast.makeText(this, "下载取消", Toast.LENGTH_SHORT).show()
            }
            "wait" ->{
                // A queued download shows the panel, again only while the flags mark it as this
                // screen's download; the bar keeps its last value.
                if (Apps.urder_id == "" && Apps.order_number == "--------"){
                    relative_all.visibility = View.VISIBLE
                }
            }
            "error" -> {
                // Shows a toast and asks the manager to cancel the failed task, so it is not left
                // in the manager's queue.
                Toast.makeText(this, "下载出错", Toast.LENGTH_SHORT).show()
                DownloadLimitManager.getInstance().cancelDownload(info)
            }
        }
    }


    override fun onStop() {
        super.onStop()
        log("onStop=================>")
    }

    override fun onPause() {
        super.onPause()
        log("onPause=================>")
    }

    /**
     * Unregisters from EventBus, then cancels the last reported download unless Apps.order_number
     * equals "******", a value this file never assigns. Nothing is cancelled if no event ever
     * arrived.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
        if (lastDownload != null && Apps.order_number != "******"){
            DownloadLimitManager.getInstance().cancelDownload(lastDownload)
        }
    }
    /**
     * Asks before downloading the row's video off Wi-Fi. Confirm saves the goods flag as "1", so
     * later non-Wi-Fi taps download without asking; cancel saves "" so the next tap asks again.
     */
    private fun dialog_tips(tag: Int){
        val inflate = layoutInflater.inflate(R.layout.dialog_content1, null)
        dialog_tips = AlertDialog.Builder(this, R.style.inputDialog).create()
        // Clears the window background so that only the inflated layout's own background shows.
        dialog_tips!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog_tips!!.show()
        // setContentView is called after show(), so the inflated layout replaces the AlertDialog's
        // default content instead of being overwritten when the dialog is shown.
        dialog_tips!!.setContentView(inflate)
        // Touching outside does not close the dialog, so one of its two buttons must be chosen.
        dialog_tips!!.setCanceledOnTouchOutside(false)
        val dialog_sure = inflate.findViewById<TextView>(R.id.text_dialog_sure)
        val dialog_cancel = inflate.findViewById<TextView>(R.id.text_dialog_cancel)

        // Confirm closes the dialog, saves the flag that skips this question next time, then
        // downloads the void_path of the row at the tag captured when the dialog opened.
        dialog_sure.setOnClickListener {
            dialog_tips!!.dismiss()
            Share.saveGoods(this,"1")
            DownloadLimitManager.getInstance().download(collectList1[tag].void_path!!)
        }
        // Cancel saves an empty flag and closes the dialog without starting any download.
        dialog_cancel.setOnClickListener {
            Share.saveGoods(this,"")
            dialog_tips!!.dismiss()
        }
    }

}
