/*
 * Renders the chapters of a course: each row shows a chapter title plus a flex box with one
 * inflated view per sub-lesson, including a status icon, time, rating and either a video icon or a
 * lesson count. Tapping a sub-lesson routes on its lock_status, dow_status, is_vip, task_status
 * and last_expire fields to CatalogActivity, StudyActivity1, a toast, or one of several dialogs.
 * The dialogs chain together: the no-rating dialog leads to an app-store dialog, which opens the
 * store, posts a profile request, and on a 200 reply shows a success dialog about a second later.
 * Every dialog casts the adapter context to CourseDetailActivity, so the adapter must be built
 * with that activity as its context. The fields catalog_id, course_id and title hold one lesson's
 * ids between a click and the VIP dialog's close button.
 */
package com.valtavia.wxl.musicapp.ui.main.adapter

import android.app.AlertDialog
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.Html
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.flexbox.FlexboxLayout
import com.valtavia.wxl.musicapp.Apps
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Config
import com.valtavia.wxl.musicapp.base.ProBaseAdapter
import com.valtavia.wxl.musicapp.base.Share
import com.valtavia.wxl.musicapp.info.CourseDetailInfo
import com.valtavia.wxl.musicapp.ui.main.activity.BuyActivity
import com.valtavia.wxl.musicapp.ui.main.activity.BuyVipActivity
import com.valtavia.wxl.musicapp.ui.main.activity.CatalogActivity
import com.valtavia.wxl.musicapp.ui.main.activity.CourseDetailActivity
import com.valtavia.wxl.musicapp.ui.main.activity.StudyActivity1
import com.valtavia.wxl.musicapp.ui.user.activity.InviteActivity
import com.valtavia.wxl.musicapp.weight.RatingBar
import com.wt.weiutils.utils.HttpUtil
import com.wt.weiutils.utils.TimeUtils
import com.wt.weiutils.utils.ToastUtils
import org.json.JSONObject

/**
 * Binds CourseDetailInfo.CatalogBean.ListBean sections. The list and context go to ProBaseAdapter,
 * and this class reads them back through list, getContext(), context and inflater.
 */
class CourseAdapter(context: Context, list: ArrayList<CourseDetailInfo.CatalogBean.ListBean>) :
        ProBaseAdapter<CourseDetailInfo.CatalogBean.ListBean>(context, list) {

    /**
     * Used by dialog_tips() and dialogNoScore. It is kept apart from dialog_tips1 so that
     * dismissing the no-rating dialog after dialogGoScore opens does not close the new store
     * dialog.
     */
    private var dialog_tips: Dialog? = null
    /**
     * Shared by dialogGoScore, dialogSuccess and dialogVipTime. Each of these reassigns it, so it
     * always refers to the most recently built of the three.
     */
    private var dialog_tips1: Dialog? = null
    /**
     * Set only in the VIP/task_status 2 click path, just before dialogVipTime(0, ...). The close
     * button of that dialog reads it back, together with course_id and title.
     */
    private var catalog_id = ""
    /**
     * Starts at 0 and is set to 1 by launchAppDetail, but only after the store intent was started
     * without throwing.
     */
    var score_type = 0
    var course_id = ""
    var title = ""
    /**
     * Rebuilds the sub-lesson views of one section from scratch on every bind. It inflates one
     * item_course1 view per child and appends them to the holder's flex box in list order.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val vh = holder as VH
        val listBean = list[position]
        vh.text_course_title.setText(listBean.title)
        // Holders are recycled, so without this the views of the section previously bound to this
        // holder would stay and the new ones would be added after them.
        vh.type_flex_box.removeAllViews()
        // A null _child leaves the flex box empty. An empty list gives the range 0..-1, which also
        // adds nothing.
        if (listBean._child != null) {
            for (i in 0..listBean._child!!.size - 1) {

                // Inflated with no parent, so the layout params of the item_course1 root are not
                // applied; addView later gives the view the flex box's default params.
                val vie = LayoutInflater.from(getContext()).inflate(R.layout.item_course1, null)
                val rating_bar = vie.findViewById<RatingBar>(R.id.rating_bar1)
                val text_combo_name = vie.findViewById<ImageView>(R.id.image_course_type)
                val text_course_name = vie.findViewById<TextView>(R.id.text_course_name)
                val text_course_number = vie.findViewById<ImageView>(R.id.text_course_number)
                val text_time = vie.findViewById<TextView>(R.id.text_catalog_time)
                val text_course_producer = vie.findViewById<TextView>(R.id.text_catalog_studynum)
                val rela_time = vie.findViewById<RelativeLayout>(R.id.rela_time)
                val text_num = vie.findViewById<TextView>(R.id.text_course_num)
                val image_can_book = vie.findViewById<ImageView>(R.id.image_video)
                text_course_name.setText(listBean._child!!.get(i).title)


                // Icon choice: lock_status 2 with study_status 1 gives detail_choose, lock_status
                // 2 with any other study_status gives detail_not, and any lock_status other than 2
                // gives the lock icon.
                if (listBean._child!![i].lock_status == 2) {
                    if (listBean._child!![i].study_status == 1) {
                        text_combo_name.setImageResource(R.drawable.detail_choose)
                    } else {
                        text_combo_name.setImageResource(R.drawable.detail_not)
                    }

                } else {
                    text_combo_name.setImageResource(R.drawable.catalog_suo)
                }
                // A null or non-"2" dow_status falls into the else branch. That branch hides the
                // video icon and shows catalog_count in text_num instead.
                if (listBean._child!![i].dow_status.equals("2")) {
                    rela_time!!.setVisibility(View.VISIBLE)
                    text_course_number!!.setVisibility(View.GONE)
                    image_can_book.setVisibility(View.VISIBLE)
                    // The time comes from the section's create_time, not the child's, so every
                    // sub-lesson in one section shows the same HH:mm value.
                    text_time.setText(TimeUtils.longTimeToString(listBean!!.create_time, "HH:mm"))
                    text_course_producer.setText(listBean._child!![i].study_number.toString() + "人学过")
                    rating_bar.setSelectedNumber(listBean._child!![i].star)
                    text_num!!.setVisibility(View.GONE)


                } else {
                    rela_time!!.setVisibility(View.VISIBLE)
                    text_course_number!!.setVisibility(View.GONE)
                    image_can_book.setVisibility(View.GONE)
                    text_time.setText(TimeUtils.longTimeToString(listBean!!.create_time, "HH:mm"))
                    text_course_producer.setText(listBean._child!![i].study_number.toString() + "人学过")
                    rating_bar.setSelectedNumber(listBean._child!![i].star)
                    text_num!!.setVisibility(View.VISIBLE)
                    text_num!!.setText(listBean._child!![i].catalog_count.toString())

                }


                // The "studied" count is set in both branches above but always hidden here.
                text_course_producer!!.setVisibility(View.GONE)



                // Kotlin gives each loop pass its own i, so every listener reads the child it was
                // built for. The child's fields are read at click time, not at bind time.
                vie.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        Log.i("toby", "course_id-----------" + listBean._child!![i].course_id)

                        // Only lock_status 1 blocks the tap. Any other value, including 0, goes on
                        // to the dow_status routing, even though the icon above shows a lock for
                        // every value except 2.
                        if (listBean._child!![i].lock_status == 1) {
                            ToastUtils.showConfusingToast(getContext(), "请先解锁前面章节")
                        } else {
                            // dow_status "1" opens the catalog screen with the child's id as
                            // catalog_id. "2" runs the VIP/task logic and "3" only shows a toast.
                            // Any other value does nothing.
                            if (listBean._child!![i].dow_status.equals("1")) {
                                var intent = Intent(getContext(), CatalogActivity::class.java)
                                intent.putExtra("catalog_id", listBean._child!![i].id.toString())
                                intent.putExtra("title", listBean._child!![i].title)
                                intent.putExtra("course_id", listBean._child!![i].course_id.toString())
                                getContext().startActivity(intent)
                            } else if (listBean._child!![i].dow_status.equals("2")) {
                                if (listBean._child!![i].is_vip) {//VIP
                                    // VIP path: task_status 2 shows the remaining-time dialog, 1
                                    // shows the rating offer, and any other value opens the lesson
                                    // directly.
                                    if (listBean._child!![i].task_status == 2) {
                                        catalog_id = listBean._child!![i].id.toString()
                                        course_id = listBean._child!![i].course_id.toString()
                                        title = listBean._child!![i].title
                                        // type 0 makes dialogVipTime show last_expire as a
                                        // countdown. Its close button then opens this same lesson
                                        // using the fields stored just above.
                                        dialogVipTime(0, listBean._child!![i].last_expire)
                                    } else if (listBean._child!![i].task_status == 1) {
                                        dialogNoScore()
                                    } else {
                                        // Apps.urder_id is cleared before every StudyActivity1
                                        // launch in this adapter; void_path is always passed as an
                                        // empty string.
                                        Apps.urder_id = ""
                                        var intent = Intent(getContext(), StudyActivity1::class.java)
                                        intent.putExtra("catalog_id", listBean._child!![i].id.toString())
                                        intent.putExtra("course_id", listBean._child!![i].course_id.toString())
                                        intent.putExtra("title", listBean._child!![i].title)
                                        intent.putExtra("void_path", "")
                                        getContext().startActivity(intent)
                                    }

                                } else {//普通用户


                                    // Non-VIP path: task_status 1 offers the rating reward. For
                                    // task_status 2, a last_expire of zero or less shows the
                                    // expired dialog (type 1), while a positive value opens the
                                    // lesson. Any other task_status opens the lesson directly.
                                    if (listBean._child!![i].task_status == 1) {
                                        dialogNoScore()
                                    } else if (listBean._child!![i].task_status == 2) {
                                        if (listBean._child!![i].last_expire <= 0) {
                                            dialogVipTime(1, listBean._child!![i].last_expire)

                                        } else {
                                            Apps.urder_id = ""
                                            var intent = Intent(getContext(), StudyActivity1::class.java)
                                            intent.putExtra("catalog_id", listBean._child!![i].id.toString())
                                            intent.putExtra("course_id", listBean._child!![i].course_id.toString())
                                            intent.putExtra("title", listBean._child!![i].title)
                                            intent.putExtra("void_path", "")
                                            getContext().startActivity(intent)
                                        }
                                    } else {
                                        Apps.urder_id = ""
                                        var intent = Intent(getContext(), StudyActivity1::class.java)
                                        intent.putExtra("catalog_id", listBean._child!![i].id.toString())
                                        intent.putExtra("course_id", listBean._child!![i].course_id.toString())
                                        intent.putExtra("title", listBean._child!![i].title)
                                        intent.putExtra("void_path", "")
                                        getContext().startActivity(intent)
                                    }


                                }


                            } else if (listBean._child!![i].dow_status.equals("3")) {
                                // dow_status "3" only informs the user; no screen is opened.
                                ToastUtils.showInfoToast(getContext(), "当前课程没有添加题")
                            }


                        }

                    }

                })

                // Children are appended in list order, so the flex box order follows _child.
                vh.type_flex_box.addView(vie)
            }
        }
    }

    /**
     * Payload updates do nothing here; a change reaches the row only through a full
     * onBindViewHolder.
     */
    override fun onUpdateHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
    }

    override fun onCreateView(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {


        // Inflating with the parent but attachToRoot false applies the RecyclerView's layout
        // params, and the RecyclerView adds the view itself.
        val vie = inflater.inflate(R.layout.item_course, parent, false)
        return VH(vie)

    }

    /**
     * Looks up the section title and the flex box once per holder, so rebinding does not search
     * the view tree again.
     */
    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        val text_course_title = view.findViewById<TextView>(R.id.text_course_title)
        val type_flex_box = view.findViewById<FlexboxLayout>(R.id.type_flex_box)


    }


    /**
     * Returns true only if packageName exactly matches the package name of an entry returned by
     * getInstalledPackages(0). An empty result gives false.
     */
    fun isAvilible(packageName: String): Boolean {
        val packageManager: PackageManager = context.getPackageManager();//获取packagemanager
        val pinfo: List<PackageInfo> = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息
        var pName: MutableList<String> = ArrayList();//用于存储所有已安装程序的包名
        //从pinfo中将包名字逐一取出，压入pName list中
        if (pinfo != null) {
            // Copies every package name into pName so the check below is a single contains call.
            for (i in 0 until pinfo.size) {
                pName.add(pinfo.get(i).packageName);

            }

        }
        return pName.contains(packageName);//判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }

    /**
     * Confirm dismisses the dialog and opens BuyActivity with course_id as an Int extra and status
     * "1". Cancel only dismisses.
     */
    private fun dialog_tips(course_id: Int) {
        val view = (getContext() as CourseDetailActivity).getLayoutInflater().inflate(R.layout.dialog_content, null)
        dialog_tips = AlertDialog.Builder(getContext(), R.style.inputDialog).create()
        dialog_tips!!.getWindow()!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog_tips!!.show()
        // The content view is set after show() because AlertDialog installs its own layout when
        // first shown, which would replace a view set before that.
        dialog_tips!!.setContentView(view)
        dialog_tips!!.setCanceledOnTouchOutside(true)
        val wm = dialog_tips!!.getWindow()
        val lp = wm!!.getAttributes()
        lp.width = Apps.getPhoneWidth()
        // The vertical offset is set to the full phone height taken from Apps.
        lp.y = Apps.getPhoneHeight()
        dialog_tips!!.getWindow()!!.setAttributes(lp)
        // Reading dialog_tips inside the click uses whatever dialog the field holds at that
        // moment, which is the one from this call unless another dialog_tips or dialogNoScore call
        // ran since.
        view.findViewById<TextView>(R.id.text_dialog_sure).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog_tips!!.dismiss()

                val intent = Intent(getContext(), BuyActivity::class.java)
                intent.putExtra("course_id", course_id)
                intent.putExtra("status", "1")
                getContext().startActivity(intent)

            }

        })
        view.findViewById<TextView>(R.id.text_dialog_cancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog_tips!!.dismiss()
            }

        })

    }

    /**
     * Offers two ways out: buy VIP, or rate the app in an installed store. Closing through the
     * image only dismisses the dialog.
     */
    private fun dialogNoScore() {
        val view = (getContext() as CourseDetailActivity).getLayoutInflater().inflate(R.layout.dialog_no_ping, null)
        dialog_tips = AlertDialog.Builder(getContext(), R.style.inputDialog).create()
        dialog_tips!!.getWindow()!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog_tips!!.show()
        dialog_tips!!.setContentView(view)
        dialog_tips!!.setCanceledOnTouchOutside(true)
        val wm = dialog_tips!!.getWindow()
        val lp = wm!!.getAttributes()
        // The width is four fifths of the phone width, using integer division first. For example,
        // 1081 / 5 = 216, and 216 * 4 = 864.
        lp.width = Apps.getPhoneWidth() / 5 * 4
        dialog_tips!!.getWindow()!!.setAttributes(lp)

        val yellowSpan = ForegroundColorSpan(Color.parseColor("#000000"));
        val greenSpan = ForegroundColorSpan(Color.parseColor("#11C193"));
        view.findViewById<TextView>(R.id.text_no_content).setText("去应用商店五星好评，即可免费获得VIP会员，免费学习所有课程。")
        var builder = SpannableStringBuilder(view.findViewById<TextView>(R.id.text_no_content).text.toString());
        //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
        builder.setSpan(yellowSpan, 0, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The fixed offsets 12 and 21 index into the sentence set just above, so changing that
        // text means changing these offsets too.
        builder.setSpan(greenSpan, 12, 21, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(yellowSpan, 21, view.findViewById<TextView>(R.id.text_no_content).getText().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.findViewById<TextView>(R.id.text_no_content).setText(builder)


        // Opens BuyVipActivity before dismissing; both happen on the same tap.
        view.findViewById<TextView>(R.id.text_go_pay).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                val intent = Intent(getContext(), BuyVipActivity::class.java)
                getContext().startActivity(intent)
                dialog_tips!!.dismiss()

            }

        })

        // The stores are checked in a fixed order, and only the first installed one is offered. If
        // none is installed, a toast is shown instead.
        view.findViewById<TextView>(R.id.text_go_score).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                // Each branch passes a button label and the store package to dialogGoScore, which
                // later uses that package to target the market intent.
                if (isAvilible("com.huawei.appmarket")) {
                    dialogGoScore("前往华为商城", "com.huawei.appmarket")

                } else if (isAvilible("com.baidu.appsearch")) {
                    dialogGoScore("前往百度手机助手", "com.baidu.appsearch")

                } else if (isAvilible("com.qihoo.appstore")) {
                    dialogGoScore("前往360手机助手", "com.qihoo.appstore")

                } else if (isAvilible("com.tencent.android.qqdownloader")) {

                    dialogGoScore("前往应用宝", "com.tencent.android.qqdownloader")

                } else if (isAvilible("com.wandoujia.phoenix2")) {
                    dialogGoScore("前往豌豆荚", "com.wandoujia.phoenix2")

                } else if (isAvilible("com.oppo.market")) {
                    dialogGoScore("前往oppo商城", "com.oppo.market")

                } else if (isAvilible("com.heytap.market")) {
                    dialogGoScore("前往oppo商城", "com.heytap.market")

                } else if (isAvilible("com.bbk.appstore")) {

                    dialogGoScore("前往vivo商城", "com.bbk.appstore")


                } else if (isAvilible("com.xiaomi.market")) {
                    dialogGoScore("前往小米商城", "com.xiaomi.market")

                } else {
                    // Reached only when isAvilible returned false for all nine package names
                    // above.
                    ToastUtils.showInfoToast(getContext(), "请安装豌豆荚、应用宝或者百度手机助手")

                }


                // Runs in every branch. dialogGoScore stores its dialog in dialog_tips1, so this
                // closes only the no-rating dialog.
                dialog_tips!!.dismiss()


            }

        })

        view.findViewById<ImageView>(R.id.image_no_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog_tips!!.dismiss()
            }

        })

    }

    /**
     * pcgName is the store package chosen in dialogNoScore. The title is shown on the button that
     * starts the store and the reward request.
     */
    private fun dialogGoScore(title: String, pcgName: String) {
        val view = (getContext() as CourseDetailActivity).getLayoutInflater().inflate(R.layout.dialog_go_ping, null)
        dialog_tips1 = AlertDialog.Builder(getContext(), R.style.inputDialog).create()
        dialog_tips1!!.getWindow()!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog_tips1!!.show()
        dialog_tips1!!.setContentView(view)
        dialog_tips1!!.setCanceledOnTouchOutside(true)
        val wm = dialog_tips1!!.getWindow()
        val lp = wm!!.getAttributes()
        lp.width = Apps.getPhoneWidth() / 5 * 4
        dialog_tips1!!.getWindow()!!.setAttributes(lp)

        val yellowSpan = ForegroundColorSpan(Color.parseColor("#000000"));
        val greenSpan = ForegroundColorSpan(Color.parseColor("#EF4242"));
        // The span offset 28 below indexes into this exact sentence; the second span runs from
        // there to the end of the text.
        view.findViewById<TextView>(R.id.text_go_content).setText("即将前往华为商店，请作出五星好评哦，我们会人工审核的哦。不符合要求的将收回会员哦。")
        var builder = SpannableStringBuilder(view.findViewById<TextView>(R.id.text_go_content).text.toString());
        //ForegroundColorSpan 为文字前景色，BackgroundColorSpan为文字背景色
        builder.setSpan(yellowSpan, 0, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(greenSpan, 28, view.findViewById<TextView>(R.id.text_go_content).getText().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.findViewById<TextView>(R.id.text_go_content).setText(builder)
        view.findViewById<TextView>(R.id.text_go_title).setText(title)

        // The button text is title, and tapping it does three things in order: open the store
        // page, post the reward request, then close this dialog.
        view.findViewById<TextView>(R.id.text_go_title).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The app's own package is the target page, and pcgName restricts the market
                // intent to the chosen store.
                launchAppDetail("com.valtavia.wxl.musicapp", pcgName)
                getVip()
                dialog_tips1!!.dismiss()
            }

        })

        view.findViewById<ImageView>(R.id.image_go_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog_tips1!!.dismiss()
            }

        })

    }


    /**
     * 启动到应用商店app详情界面
     *
     * @param appPkg    目标App的包名
     * @param marketPkg 应用商店包名 ,如果为""则由系统弹出应用商店列表供用户选择,否则调转到目标市场的应用详情界面，
     */
    fun launchAppDetail(appPkg: String, marketPkg: String) {
        try {
            // An empty appPkg returns at once, so score_type stays unchanged.
            if (TextUtils.isEmpty(appPkg)) return
            val uri = Uri.parse("market://details?id=$appPkg")
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // With an empty marketPkg the intent has no package set, so the system resolves any
            // app that handles market URIs.
            if (!TextUtils.isEmpty(marketPkg)) intent.setPackage(marketPkg)
            // NEW_TASK lets the start succeed even when context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
            // Reached only if startActivity did not throw; any exception skips this line and is
            // only printed.
            score_type = 1
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Posts version 2 and the saved token as JSON to Config.PERSON_DETAIL_URL. The reply arrives
     * as a Message on a Handler created on the calling thread, which is the UI thread when called
     * from the store button.
     */
    private fun getVip() {
        var jsonObject = JSONObject()
        jsonObject.put("version", 2)
        jsonObject.put("token", Share.getToken(getContext()))
        // The Handler is built with the calling thread's looper, so handleMessage runs on the
        // thread that tapped the button.
        HttpUtil.getInstance().postJson(Config.PERSON_DETAIL_URL, jsonObject.toString(), Config.PERSON_DETAIL_CODE, "", object : Handler() {
            override fun handleMessage(msg: Message) {
                val json = msg.obj as String
                if (msg.what == Config.PERSON_DETAIL_CODE) {
                    var obj = JSONObject(json)
                    // optInt gives 0 when code is missing, so only a reply with code 200 leads to
                    // the success dialog. Any other reply is ignored silently.
                    if (obj.optInt("code") == 200) {
                        // The one second sleep puts the success dialog after the store has been
                        // launched. The dialog is built on the UI thread; nothing is posted to this
                        // thread's own looper, so it is quit and Looper.loop returns.
                        object : Thread() {
                            override fun run() {
                                Looper.prepare()
                                try {
                                    sleep(1000)
                                } catch (e: InterruptedException) {
                                    e.printStackTrace()
                                }
                                (getContext() as CourseDetailActivity).runOnUiThread { dialogSuccess() }
                                Looper.myLooper()?.quit()
                                Looper.loop()

                            }
                        }.start()


                    }

                }
            }

        })


    }

    /**
     * Reuses the dialog_go_ping layout of the store dialog, replacing its text and button label.
     * Both the button and the close image only dismiss it.
     */
    internal fun dialogSuccess() {
        val view = (getContext() as CourseDetailActivity).getLayoutInflater().inflate(R.layout.dialog_go_ping, null)
        dialog_tips1 = AlertDialog.Builder(getContext(), R.style.inputDialog).create()
        dialog_tips1!!.getWindow()!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog_tips1!!.show()
        dialog_tips1!!.setContentView(view)
        dialog_tips1!!.setCanceledOnTouchOutside(true)
        val wm = dialog_tips1!!.getWindow()
        val lp = wm!!.getAttributes()
        lp.width = Apps.getPhoneWidth() / 5 * 4
        dialog_tips1!!.getWindow()!!.setAttributes(lp)

        // Plain text with no spans here, unlike dialogGoScore, so the span offsets used there do
        // not apply.
        view.findViewById<TextView>(R.id.text_go_content).setText("恭喜你，获得5天VIP奖励，所有课程都可以免费学习哦！")

        view.findViewById<TextView>(R.id.text_go_title).setText("好的，知道了")

        view.findViewById<TextView>(R.id.text_go_title).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {

                dialog_tips1!!.dismiss()
            }

        })

        view.findViewById<ImageView>(R.id.image_go_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                dialog_tips1!!.dismiss()
            }

        })

    }

    /**
     * type 0 shows time (in seconds) as a countdown, stores "11" through Share.saveGoods, and
     * makes the close button continue to the lesson. Any other type only says the membership has
     * expired.
     */
    private fun dialogVipTime(type: Int, time: Long) {
        val view = (getContext() as CourseDetailActivity).getLayoutInflater().inflate(R.layout.dialog_vip_yes, null)
        dialog_tips1 = AlertDialog.Builder(getContext(), R.style.inputDialog).create()
        dialog_tips1!!.getWindow()!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog_tips1!!.show()
        dialog_tips1!!.setContentView(view)
        dialog_tips1!!.setCanceledOnTouchOutside(true)
        val wm = dialog_tips1!!.getWindow()
        val lp = wm!!.getAttributes()
        lp.width = Apps.getPhoneWidth()
        dialog_tips1!!.getWindow()!!.setAttributes(lp)

        if (type == 0) {
            // split the remaining seconds into days, hours, minutes and seconds
            val dat = time / 60 / 60 / 24
            // Example with time = 90061: dat = 1 and hour = 25 - 24 = 1. Then minu = 1501, so
            // minutes = 1501 - 60 - 1440 = 1, and s1 = 90061 - 60 - 3600 - 86400 = 1.
            val hour = time / 60 / 60 - dat * 24
            val minu = time / 60
            val minutes = minu - hour * 60 - dat * 24 * 60
            val secon = minutes * 60
            val s1 = time - secon - hour * 60 * 60 - dat * 60 * 60 * 24
            view.findViewById<TextView>(R.id.text_vip_time).setText(Html.fromHtml(
                    "您的VIP会员仅剩<font color = '#F13232'>" + dat + "</font>天" +
                            "<font color = '#F13232'>" + hour + "</font>小时<font color = '#F13232'>" + minutes + "</font>分钟" +
                            "<font color = '#F13232'>" + s1 + "</font>秒了"))
        } else {
            // Any type other than 0 reaches this branch; the time argument is then not shown.
            view.findViewById<TextView>(R.id.text_vip_time).setText("您的会员已到期")
        }
        // Both invitation lines are shown for either type; only the time line differs.
        view.findViewById<TextView>(R.id.text_vip1).setText(Html.fromHtml("邀请3位好友并完成2节课程学习即可获得<font color = '#F13232'>年费VIP会员</font>"))
        view.findViewById<TextView>(R.id.text_vip2).setText(Html.fromHtml("邀请10位好友并完成2节课程学习即可获得<font color = '#F13232'>终身VIP会员</font>"))

        if (type == 0) {
            // Runs only in the countdown case, after the texts are set and before any button is
            // tapped.
            Share.saveGoods(getContext(), "11")
        }


        // Opens the invite screen and then dismisses this dialog.
        view.findViewById<TextView>(R.id.text_go_share).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(getContext(), InviteActivity::class.java)
                getContext().startActivity(intent)
                dialog_tips1!!.dismiss()
            }

        })

        // Opens the VIP purchase screen and then dismisses this dialog.
        view.findViewById<TextView>(R.id.text_vip_pay).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val intent = Intent(getContext(), BuyVipActivity::class.java)
                getContext().startActivity(intent)
                dialog_tips1!!.dismiss()
            }

        })
        view.findViewById<ImageView>(R.id.image_vip_close).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // For type 0, closing still opens the lesson using catalog_id, course_id and title
                // from the last VIP task_status 2 click. For type 1 it only dismisses.
                if (type == 0) {
                    Apps.urder_id = ""
                    var intent = Intent(getContext(), StudyActivity1::class.java)
                    intent.putExtra("catalog_id", catalog_id)
                    intent.putExtra("course_id", course_id)
                    intent.putExtra("title", title)
                    intent.putExtra("void_path", "")
                    getContext().startActivity(intent)
                }
                dialog_tips1!!.dismiss()
            }

        })
    }

}
