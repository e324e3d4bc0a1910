/*
 * Shows a course's chapter list fetched from the server and decides what each tap on a chapter
 * does. onResume rebuilds the adapter and calls getInfo, whose reply comes back into handler under
 * CATALOG_LIST_CODE and either fills the list or switches to the empty or no-network view. A tap
 * is decided by the chapter's VIP flag, task_status, lock_status and last_expire, and opens either
 * the study screen or a dialog offering purchase, invitations or a store rating. The rating path
 * runs dialogNoScore, then dialogGoScore, then launchAppDetail and getVip, and a 200 reply to
 * getVip schedules dialogSuccess. dialog_tips and dialog_tips1 keep the most recently built dialog
 * so that its click listeners can dismiss it.
 */
package com.valtavia.wxl.musicapp.ui.main.activity

import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.content.pm.PackageInfo
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.os.Message
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evsaria.forum.ui.listener.ItemClickListener
import com.google.gson.reflect.TypeToken
import com.valtavia.wxl.musicapp.Apps
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Config
import com.valtavia.wxl.musicapp.base.ProActivity
import com.valtavia.wxl.musicapp.base.Share
import com.valtavia.wxl.musicapp.info.CatalogInfo
import com.valtavia.wxl.musicapp.ui.main.adapter.CatalogAdapter
import com.valtavia.wxl.musicapp.ui.user.activity.InviteActivity
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.wt.weiutils.utils.HttpUtil

import org.json.JSONObject

class CatalogActivity :
    ProActivity(){
    /**
     * Holds the dialog built by dialogNoScore, so its buttons can dismiss it.
     */
    private var dialog_tips: Dialog? = null
    /**
     * Shared by dialogGoScore, dialogSuccess and dialogVipTime. Each call overwrites it, so a
     * listener always dismisses the dialog created last.
     */
    private var dialog_tips1: Dialog? = null
    /**
     * Index of the tapped chapter, saved before dialogVipTime(0, ...) so that the dialog's close
     * button can still open that chapter.
     */
    var position_tag=0
    /**
     * Set to 1 by launchAppDetail once the store page has been started. It is reset to 0 when a
     * chapter is opened or when the membership reply has a code other than 200.
     */
    var score_type=0
    /**
     * Recreated by initAdapter on every onResume. The handler's non-null assertions depend on that
     * having run first.
     */
    var adapter:CatalogAdapter?=null
    /**
     * Read from the intent in initData and sent with every getInfo request.
     */
    var course_id=""
    var catalog_id=""
    /**
     * The getter is renamed so that the String accessor generated for this property does not clash
     * with the getTitle() that Activity already has.
     */
    @get:JvmName("getTitle_2")
    var title=""
    /**
     * The list handed to CatalogAdapter. The click handlers look up chapters in it by adapter
     * position, and it is cleared each time initAdapter runs.
     */
    var collectList: ArrayList<CatalogInfo.ListBean> = ArrayList()
    /**
     * Assigned only when a catalog reply with code 200 is parsed.
     */
    lateinit var arr:ArrayList<CatalogInfo.ListBean>
    override fun setContentView(): Int = R.layout.ui_catalog

    override fun initView() {

    }

    /**
     * msg.obj carries the reply body as a String, and msg.what tells which request it answers. An
     * empty string is treated as a failed request.
     */
    override fun handler(msg: Message) {
        val json=msg.obj as String
        when(msg.what){
            Config.PERSON_DETAIL_CODE->{
                // Closes the loading dialog that getVip opened.
                loadingDialog!!.dismiss()
                if(json != ""){
                    val obj=JSONObject(json)
                    if(obj.optInt("code") == 200){
                        // The success dialog is delayed by 1500 ms on a background thread, and the
                        // dialog itself is built on the UI thread through runOnUiThread. Nothing
                        // is posted to the thread's own looper, so it is quit and loop() returns.
                        object : Thread() {
                            override fun run() {
                                Looper.prepare()
                                try {
                                    sleep(1500)
                                } catch (e: InterruptedException) {
                                    e.printStackTrace()
                                }
                                runOnUiThread {
                                    dialogSuccess()
                                }
                                Looper.myLooper()?.quit()
                                Looper.loop()
                            }
                        }.start()
                    }else{
                        // Any code other than 200 means the rating reward was not granted, so the
                        // pending rating state is cleared.
                        score_type=0
                    }
                }
            }
            Config.CATALOG_LIST_CODE->{
                loadingDialog!!.dismiss()
                // Both finish calls run, so whichever indicator started the request stops, whether
                // it was pull-to-refresh or load-more.
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                if(json != ""){
                    // A non-empty reply first hides the no-internet panel, even if the code later
                    // turns out not to be 200.
                    val recy = findViewById<View>(R.id.recycler_message) as RecyclerView
                    recy.visibility = View.VISIBLE
                    val linearNo = findViewById<View>(R.id.linear_no_internet) as LinearLayout
                    linearNo.visibility = View.GONE
                    var obj= JSONObject(json)
                    // If the code is not 200, the list keeps its previous contents and views.
                    if(obj.optInt("code") == 200){
                        var str=obj.optString("data")
                        // The "data" field is parsed as a JSON array of chapters and replaces
                        // everything the adapter shows.
                        arr=gson!!.fromJson(str,object : TypeToken<ArrayList<CatalogInfo.ListBean>>() {}.type)
                        adapter!!.updateDataClear(arr)
                        // An empty array shows the no-data panel in place of the list.
                        if (arr.size == 0) {
                            val recy = findViewById<View>(R.id.recycler_message) as RecyclerView
                            recy.visibility = View.GONE
                            val linearNo = findViewById<View>(R.id.linear_no_data) as LinearLayout
                            linearNo.visibility = View.VISIBLE
                        } else {
                            val recy = findViewById<View>(R.id.recycler_message) as RecyclerView
                            recy.visibility = View.VISIBLE
                            val linearNo = findViewById<View>(R.id.linear_no_data) as LinearLayout
                            linearNo.visibility = View.GONE
                        }
                    }
                }else{
                    // An empty reply is treated as a network failure. The no-internet panel shown
                    // here retries getInfo when tapped (see initListener).
                    val recy = findViewById<View>(R.id.recycler_message) as RecyclerView
                    recy.visibility = View.GONE
                    val linearNo = findViewById<View>(R.id.linear_no_internet) as LinearLayout
                    linearNo.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun initData() {
        // getStringExtra returns null for a missing extra, and toString() turns that into the text
        // "null". The same applies to course_id and catalog_id below.
        title=intent.getStringExtra("title").toString()
        titleBar!!.setTitle(title)
        setStatusBar(R.color.green)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.green))
        course_id=intent.getStringExtra("course_id").toString()
        catalog_id=intent.getStringExtra("catalog_id").toString()
    }

    override fun initListener() {
        // Tapping the no-internet panel repeats the catalog request.
        findViewById<LinearLayout>(R.id.linear_no_internet).setOnClickListener {
            getInfo()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener{
            getInfo()
        }
        // The whole catalog arrives in one request, so load-more ends at once and reports that
        // there is no more data.
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener{
            findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
        }
    }

    /**
     * Rebuilding the adapter and fetching again on every resume means lock and VIP states are
     * refreshed after returning from the study, purchase or store screens.
     */
    override fun onResume() {
        super.onResume()
        initAdapter()
        getInfo()
    }

    /**
     * Posts the catalog request. The reply arrives in handler with CATALOG_LIST_CODE, where the
     * loading dialog shown here is dismissed.
     */
    private fun getInfo(){
        val json=JSONObject()
        json.put("catalog_id",catalog_id)
        json.put("course_id",course_id)
        json.put("version",2)
        json.put("token",Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.CATALOG_LIST_URL,json.toString(),Config.CATALOG_LIST_CODE,"",handler)
        loadingDialog!!.show()
    }

    /**
     * Asks for the user's membership details after the store page has been opened. A 200 reply
     * makes handler show dialogSuccess after a delay.
     */
    private fun getVip(){
        val json=JSONObject()
        json.put("version",2)
        json.put("token",Share.getToken(this))
        HttpUtil.getInstance().postJson(Config.PERSON_DETAIL_URL,json.toString(),Config.PERSON_DETAIL_CODE,"",handler)
        loadingDialog!!.show()
    }

    private fun initAdapter() {
        // The null check skips setup when the layout has no recycler_message view.
        val recyclerView: RecyclerView? = findViewById<View>(R.id.recycler_message) as RecyclerView?
        if (recyclerView != null) {
            // The list is emptied before it is wrapped in a new adapter, so stale chapters are not
            // shown while getInfo is pending.
            this.collectList.clear()
            (findViewById<View>(R.id.recycler_message) as RecyclerView).layoutManager =
                LinearLayoutManager(this)
            adapter = CatalogAdapter(this,this.collectList)
            (findViewById<View>(R.id.recycler_message) as RecyclerView).adapter = adapter
            adapter!!.getListener(object : ItemClickListener {
                override fun onItemClick(position: Int) {
                    // For VIP chapters, task_status 2 shows the remaining-time dialog, task_status
                    // 1 shows the rating prompt, and any other value opens the chapter only when
                    // lock_status is 2.
                    if(collectList[position].isIs_vip){//是VIP
                        if(collectList[position].task_status == 2){
                            position_tag=position
                            dialogVipTime(0,collectList[position].last_expire)
                        }else if(collectList[position].task_status == 1){
                            dialogNoScore()
                        }else{
                            if(collectList[position].lock_status == 2){//章节是否已解锁
                                Apps.urder_id=""
                                score_type=0
                                val intent=Intent(this@CatalogActivity, StudyActivity1::class.java)
                                intent.putExtra("catalog_id", collectList[position].id.toString())
                                intent.putExtra("course_id", course_id)
                                intent.putExtra("title", collectList[position].title)
                                // The study screen receives the void_path of the next chapter. The
                                // last chapter gets an empty string. For example, with 5 chapters,
                                // tapping index 2 passes index 3's path, while tapping index 4
                                // passes "".
                                if(position < collectList.size - 1){
                                    intent.putExtra("void_path", collectList[position+1].void_path)
                                }else{
                                    intent.putExtra("void_path", "")
                                }
                                startActivity(intent)
                            }else{
                                showToastShort("请先解锁前面章节哟")
                            }
                        }
                    }else{
                        // For non-VIP chapters, task_status 2 with last_expire at or below 0 shows
                        // the expired dialog (type 1). A positive last_expire, or task_status 1,
                        // shows the rating prompt. Any other status opens the chapter without
                        // checking the lock.
                        if(collectList[position].task_status == 2){
                            if(collectList[position].last_expire <= 0){
                                dialogVipTime(1,collectList[position].last_expire)
                            }else{
                                dialogNoScore()
                            }
                        }else if(collectList[position].task_status == 1){
                            dialogNoScore()
                        }else{
                            Apps.urder_id=""
                            score_type=0
                            val intent=Intent(this@CatalogActivity, StudyActivity1::class.java)
                            intent.putExtra("catalog_id", collectList[position].id.toString())
                            intent.putExtra("course_id", course_id)
                            intent.putExtra("title", collectList[position].title)
                            if(position < collectList.size - 1){
                                intent.putExtra("void_path", collectList[position+1].void_path)
                            }else{
                                intent.putExtra("void_path", "")
                            }
                            startActivity(intent)
                        }
                    }

                }

                override fun onLongClick(position: Int) {
                }

            })
        }
    }

    /**
     * Builds the prompt offering either a purchase or a store rating. The dialog is shown before
     * setContentView, because the window needs to exist before the custom view and width are
     * applied.
     */
    private fun dialogNoScore(){
        val view2 = layoutInflater.inflate(R.layout.dialog_no_ping, null)
        dialog_tips = AlertDialog.Builder(this, R.style.inputDialog).create()
        dialog_tips!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog_tips!!.show()
        dialog_tips!!.setContentView(view2)
        dialog_tips!!.setCanceledOnTouchOutside(true)
        val m = windowManager
        val d = m.defaultDisplay
        val p = dialog_tips!!.window!!.attributes
        // The division happens first, so a 1080-pixel display gives 1080 / 5 * 4 = 864 pixels,
        // which is four fifths of the width.
        p.width = d.width / 5 * 4
        dialog_tips!!.window!!.attributes = p
        val span = ForegroundColorSpan(Color.parseColor("#000000"))
        val span1 = ForegroundColorSpan(Color.parseColor("#11C193"))
        view2.findViewById<TextView>(R.id.text_no_content).text="去应用商店五星好评，即可免费获得VIP会员，免费学习所有课程。"
        val builder = SpannableStringBuilder(view2.findViewById<TextView>(R.id.text_no_content).text.toString())
        // The spans divide the text at characters 12 and 21 and color the middle part green. These
        // offsets match the literal set above, so changing the text means changing them too.
        builder.setSpan(span, 0, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(span1, 12, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(span, 21, view2.findViewById<TextView>(R.id.text_no_content).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        view2.findViewById<TextView>(R.id.text_no_content).text = builder
        view2.findViewById<TextView>(R.id.text_go_pay).setOnClickListener {
            val intent = Intent(this, BuyVipActivity::class.java)
            startActivity(intent)
            dialog_tips!!.dismiss()
        }
        view2.findViewById<TextView>(R.id.text_go_score).setOnClickListener {
            // Store packages are checked in a fixed order, and the first one installed goes to
            // dialogGoScore with its button label. If none is installed, a toast is shown. The
            // prompt is dismissed in every case.
            if (isAvilible("com.huawei.appmarket")) {
                dialogGoScore("前往华为商城","com.huawei.appmarket")
            } else if (isAvilible("com.baidu.appsearch")) {
                dialogGoScore("前往百度手机助手","com.baidu.appsearch")
            } else if (isAvilible("com.qihoo.appstore")) {
                dialogGoScore("前往360手机助手","com.qihoo.appstore")
            } else if (isAvilible("com.tencent.android.qqdownloader")) {
                dialogGoScore("前往应用宝","com.tencent.android.qqdownloader")
            } else if (isAvilible("com.wandoujia.phoenix2")) {
                dialogGoScore("前往豌豆荚","com.wandoujia.phoenix2")
            } else if (isAvilible("com.oppo.market")) {
                dialogGoScore("前往oppo商城","com.oppo.market")
            } else if (isAvilible("com.heytap.market")) {
                dialogGoScore("前往oppo商城","com.heytap.market")
            } else if (isAvilible("com.bbk.appstore")) {
                dialogGoScore("前往vivo商城","com.bbk.appstore")
            } else if (isAvilible("com.xiaomi.market")) {
                dialogGoScore("前往小米商城","com.xiaomi.market")
            } else {
                showToastShort("请安装豌豆荚、应用宝或者百度手机助手")
            }
            dialog_tips!!.dismiss()
        }
        view2.findViewById<ImageView>(R.id.image_no_close).setOnClickListener { dialog_tips!!.dismiss() }
    }

    /**
     * The title argument becomes the button text. Tapping the button opens this app's page in the
     * store named by packageName, then requests membership details, then closes the dialog.
     */
    private fun dialogGoScore(title:String, packageName: String){
        val view=layoutInflater.inflate(R.layout.dialog_go_ping, null)
        dialog_tips1 = AlertDialog.Builder(this, R.style.inputDialog).create()
        dialog_tips1!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog_tips1!!.show()
        dialog_tips1!!.setContentView(view)
        dialog_tips1!!.setCanceledOnTouchOutside(true)
        val m = windowManager
        val d = m.defaultDisplay
        val p = dialog_tips1!!.window!!.attributes
        p.width = d.width / 5 * 4
        dialog_tips1!!.window!!.attributes = p
        val span = ForegroundColorSpan(Color.parseColor("#000000"))
        val span1 = ForegroundColorSpan(Color.parseColor("#EF4242"))
        view.findViewById<TextView>(R.id.text_go_content).text="即将前往华为商店，请作出五星好评哦，我们会人工审核的哦。不符合要求的将收回会员哦。"
        val builder = SpannableStringBuilder(view.findViewById<TextView>(R.id.text_go_content).text.toString())
        // The first 28 characters are black and the rest are red. The offsets depend on the
        // literal text above.
        builder.setSpan(span, 0, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.setSpan(span1, 28, view.findViewById<TextView>(R.id.text_go_content).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        view.findViewById<TextView>(R.id.text_go_content).text = builder
        view.findViewById<TextView>(R.id.text_go_title).text=title
        view.findViewById<TextView>(R.id.text_go_title).setOnClickListener {
            // getVip runs even when launchAppDetail fails to start the store, but score_type
            // becomes 1 only on success.
            launchAppDetail("com.valtavia.wxl.musicapp",packageName)
            getVip()
            dialog_tips1!!.dismiss()
        }
        view.findViewById<ImageView>(R.id.image_go_close).setOnClickListener { dialog_tips1!!.dismiss() }
    }

    /**
     * Called on the UI thread through runOnUiThread from the delayed thread in handler. It reuses
     * the dialog_go_ping layout with a button that only dismisses.
     */
    fun dialogSuccess(){
        val view=layoutInflater.inflate(R.layout.dialog_go_ping, null)
        dialog_tips1 = AlertDialog.Builder(this, R.style.inputDialog).create()
        dialog_tips1!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog_tips1!!.show()
        dialog_tips1!!.setContentView(view)
        dialog_tips1!!.setCanceledOnTouchOutside(true)
        val m = windowManager
        val d = m.defaultDisplay
        val p = dialog_tips1!!.window!!.attributes
        p.width = d.width / 5 * 4
        dialog_tips1!!.window!!.attributes = p
        view.findViewById<TextView>(R.id.text_go_content).text="恭喜你，获得5天VIP奖励，所有课程都可以免费学习哦！"
        view.findViewById<TextView>(R.id.text_go_title).text="好的，知道了"
        view.findViewById<TextView>(R.id.text_go_title).setOnClickListener {
            dialog_tips1!!.dismiss()
        }
        view.findViewById<ImageView>(R.id.image_go_close).setOnClickListener { dialog_tips1!!.dismiss() }
    }

    /**
     * type 0 shows the remaining membership time, and any other value shows the expired text.
     * Unlike the other dialogs, this one takes the full display width.
     */
    private fun dialogVipTime(type:Int,time:Long){
        val view=layoutInflater.inflate(R.layout.dialog_vip_yes, null)
        dialog_tips1 = AlertDialog.Builder(this, R.style.inputDialog).create()
        dialog_tips1!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog_tips1!!.show()
        dialog_tips1!!.setContentView(view)
        dialog_tips1!!.setCanceledOnTouchOutside(true)
        val m = windowManager
        val d = m.defaultDisplay
        val p = dialog_tips1!!.window!!.attributes
        p.width = d.width
        dialog_tips1!!.window!!.attributes = p
        if(type == 0){
            // time is split as seconds into days, hours, minutes and seconds. For example, 93784
            // gives day 1, hour 26-24=2, minu 1563-120-1440=3, and s 93784-180-7200-86400=4.
            val day = time/60/60/24
            val hour = time/60/60-day*24
            val minu = time/60-hour*60-day*24*60
            val s = time-minu*60-hour*60*60-day*24*60*60
            val str="您的VIP会员仅剩<font color = '#F13232'>$day</font>天<font color = '#F13232'>$hour</font>小时<font color = '#F13232'>$minu</font>分钟<font color = '#F13232'>$s</font>秒了"
            // Html.fromHtml turns the font tags into red spans around each number.
            view.findViewById<TextView>(R.id.text_vip_time).text=Html.fromHtml(str)
        }else{
            view.findViewById<TextView>(R.id.text_vip_time).text="您的会员已到期"
        }
        view.findViewById<TextView>(R.id.text_vip1).text=Html.fromHtml("邀请3位好友并完成2节课程学习即可获得<font color = '#F13232'>年费VIP会员</font>")
        view.findViewById<TextView>(R.id.text_vip2).text=Html.fromHtml("邀请10位好友并完成2节课程学习即可获得<font color = '#F13232'>终身VIP会员</font>")
        view.findViewById<TextView>(R.id.text_go_share).setOnClickListener {
            val intent = Intent(this, InviteActivity::class.java)
            startActivity(intent)
            dialog_tips1!!.dismiss()
        }
        view.findViewById<TextView>(R.id.text_vip_pay).setOnClickListener {
            val intent = Intent(this, BuyVipActivity::class.java)
            startActivity(intent)
            dialog_tips1!!.dismiss()
        }
        // For type 0, closing behaves like tapping an unlocked VIP chapter at position_tag,
        // opening it or showing the unlock toast. For type 1, it only dismisses.
        view.findViewById<ImageView>(R.id.image_vip_close).setOnClickListener {
            if(type == 0){
                if(collectList[position_tag].lock_status == 2){//章节是否已解锁
                    Apps.urder_id=""
                    score_type=0
                    val intent=Intent(this@CatalogActivity, StudyActivity1::class.java)
                    intent.putExtra("catalog_id", collectList[position_tag].id.toString())
                    intent.putExtra("course_id", course_id)
                    intent.putExtra("title", collectList[position_tag].title)
                    if(position_tag < collectList.size - 1){
                        intent.putExtra("void_path", collectList[position_tag+1].void_path)
                    }else{
                        intent.putExtra("void_path", "")
                    }
                    startActivity(intent)
                }else{
                    showToastShort("请先解锁前面章节哟")
                }

            }
            dialog_tips1!!.dismiss()
        }
    }

    /**
     * Copies every installed package name into a list and checks whether packageName is in it.
     * Flags 0 asks for basic package info only.
     */
    fun isAvilible(packageName: String): Boolean {
        val packageManager = packageManager
        //获取手机系统的所有应用包名，并存入到List中
        val pkgList: MutableList<PackageInfo> = packageManager.getInstalledPackages(0)
        val packageList = ArrayList<String>()
        for (i in pkgList.indices) {
            val pn: String = pkgList[i].packageName
            packageList.add(pn)
        }
        //判断List中是否含有此应用的包名
        return packageList.contains(packageName)
    }

    /**
     * 启动到应用商店app详情界面
     *
     * @param appPkg    目标App的包名
     * @param marketPkg 应用商店包名 ,如果为""则由系统弹出应用商店列表供用户选择,否则调转到目标市场的应用详情界面
     */
    fun launchAppDetail(appPkg: String, marketPkg: String) {
        // Wrapping startActivity in try means that if no activity can handle the market URI, the
        // exception is printed and score_type stays unchanged.
        try {
            if (TextUtils.isEmpty(appPkg)) return
            val uri = Uri.parse("market://details?id=$appPkg")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // With a store package set, only that store can handle the intent. With an empty one,
            // the system chooses among all handlers.
            if (!TextUtils.isEmpty(marketPkg)) intent.setPackage(marketPkg)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(intent)
            score_type=1
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }


}
