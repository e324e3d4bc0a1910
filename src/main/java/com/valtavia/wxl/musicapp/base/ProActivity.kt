/*
 * Serves as the shared base for the app's screens: onCreate registers the screen with AppManager,
 * sets the layout, loads login state from Share, creates Gson, a loading dialog and a main-thread
 * ProHandler, then calls initView, initData and initListener in that order. Network results posted
 * to handler go through ProHandler, which handles timeout codes and login-ending JSON replies
 * itself and passes other messages to the subclass's abstract handler(msg). onResume and onPause
 * report to MobclickAgent, and onDestroy removes the screen from AppManager. The other members are
 * helpers for status bar styling, hiding the keyboard when a touch lands outside the focused
 * EditText, permission checks, number and time formatting, and starting other screens.
 */
package com.valtavia.wxl.musicapp.base

import android.Manifest
import android.app.Activity
import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.StrictMode
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.google.gson.Gson
import com.hjq.bar.OnTitleBarListener
import com.hjq.bar.TitleBar
import com.jaeger.library.StatusBarUtil
import com.valtavia.wxl.musicapp.R
import com.umeng.analytics.MobclickAgent
import com.wt.weiutils.utils.AppManager
import com.wt.weiutils.utils.CustomToast
import com.wt.weiutils.weight.LoadingDialog
import java.io.IOException
import java.lang.ref.WeakReference
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject

/**
 * Subclasses supply the layout id through setContentView() and must implement handler(msg); the
 * title bar and click callbacks have defaults a subclass may override.
 */
abstract class ProActivity : AppCompatActivity(), OnTitleBarListener, View.OnClickListener{
    var context: Context? = null
        protected set
    protected var savedInstanceStateMain: Bundle? = null
    /**
     * Created in onCreate as a ProHandler on the main looper, so messages posted from any thread
     * are handled on the UI thread.
     */
    var handler: Handler? = null                                 //app所有接口回调统一用handler处理
    protected var titleBar: TitleBar? = null
    var uid: Int = 0                                                //用户的ID，判断是否已经登录
    /**
     * Loaded from Share in onCreate before the init hooks run, and not refreshed elsewhere in this
     * class.
     */
    var token: String = ""                                          //用户要使用此token进行相关业务操作
    var gson: Gson? = null
    protected var loadingDialog: LoadingDialog? = null
    /**
     * Message.what values that ProHandler treats as a network timeout (404) and a load timeout
     * (405); any other what value is treated as a text reply.
     */
    private val ERROR = 404
    private val ERROR_BUG = 405
    /**
     * Filled in onCreate with 35 keys, qb_px_340 down to qb_px_10 in steps of 10, then "0"; this
     * happens after initView, initData and initListener return, so those hooks see it empty.
     */
    protected var array_key = ArrayList<String>()
    val isDebug = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        AppManager.getInstance().addActivity(this)
        loadingDialog = LoadingDialog(this, "")
        context = this
        savedInstanceStateMain = savedInstanceState
        // The layout must be set before the findViewById below, otherwise the title bar lookup
        // finds nothing.
        setContentView(setContentView())
        // Login state, Gson and the handler are set before the init hooks so subclasses can use
        // them from initView onward.
        uid = Share.getUid(this)
        token = Share.getToken(this)
        gson = Gson()
        handler = ProHandler(this)
        // Layouts without a titleBar view leave titleBar null and skip the listener.
        titleBar = findViewById(R.id.titleBar)
        if (titleBar != null) {
            titleBar!!.setOnTitleBarListener(this)
        }
        StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().permitAll().build())
        initView()
        initData()
        initListener()
        array_key.add("qb_px_340")
        array_key.add("qb_px_330")
        array_key.add("qb_px_320")
        array_key.add("qb_px_310")
        array_key.add("qb_px_300")
        array_key.add("qb_px_290")
        array_key.add("qb_px_280")
        array_key.add("qb_px_270")
        array_key.add("qb_px_260")
        array_key.add("qb_px_250")
        array_key.add("qb_px_240")
        array_key.add("qb_px_230")
        array_key.add("qb_px_220")
        array_key.add("qb_px_210")
        array_key.add("qb_px_200")
        array_key.add("qb_px_190")
        array_key.add("qb_px_180")
        array_key.add("qb_px_170")
        array_key.add("qb_px_160")
        array_key.add("qb_px_150")
        array_key.add("qb_px_140")
        array_key.add("qb_px_130")
        array_key.add("qb_px_120")
        array_key.add("qb_px_110")
        array_key.add("qb_px_100")
        array_key.add("qb_px_90")
        array_key.add("qb_px_80")
        array_key.add("qb_px_70")
        array_key.add("qb_px_60")
        array_key.add("qb_px_50")
        array_key.add("qb_px_40")
        array_key.add("qb_px_30")
        array_key.add("qb_px_20")
        array_key.add("qb_px_10")
        array_key.add("0")
    }

    open val uniquePsuedoID: String
        get() {
            // Builds "35" followed by 13 digits, each a Build field's length modulo 10; e.g. a
            // BOARD of 12 characters contributes the digit 2.
            var m_szDevIDShort = "35" + Build.BOARD.length % 10 + Build.BRAND.length % 10 +
                    Build.CPU_ABI.length % 10 + Build.DEVICE.length % 10 +
                    Build.DISPLAY.length % 10 + Build.HOST.length % 10 +
                    Build.ID.length % 10 + Build.MANUFACTURER.length % 10 +
                    Build.MODEL.length % 10 + Build.PRODUCT.length % 10 +
                    Build.TAGS.length % 10 + Build.TYPE.length % 10 +
                    Build.USER.length % 10
            var serial: String?
            try {
                // SERIAL is read by reflection; if that throws, the fixed text "serial" is used
                // instead, so the ID then depends only on the Build-field digits.
                serial = Build::class.java.getField("SERIAL").get(null).toString()
                // The two hashCodes are widened to Long and used as the UUID's high and low
                // halves, so the same field values always give the same string.
                return (UUID(m_szDevIDShort.hashCode().toLong(), serial.hashCode().toLong())).toString()
            } catch (exception: Exception) {
                serial = "serial"
                return (UUID(m_szDevIDShort.hashCode().toLong(), serial.hashCode().toLong())).toString()
            }
        }

    /**
     * 时间戳变换为时间，
     *
     * @param times 时间戳
     * @param type 传递所需要的格式
     */
    fun longToTime(times: Long, type: String): String {
        // times is in seconds: 86400 becomes 86,400,000 ms; the pattern in type is applied with
        // Locale.CHINA and the device time zone.
        val date = Date(times*1000)
        val format = SimpleDateFormat(type, Locale.CHINA)
        return format.format(date)
    }

    fun log(message: String) {
        // isDebug is fixed to true, so every call writes at info level under the tag devlog.
        if (isDebug) {
            Log.i("devlog", message)
        }
    }

    fun isForeground(activity: Activity) : Boolean{
        // Delegates with this activity's full class name, compared against the top task's top
        // activity.
        val clsName = activity.javaClass.name
        return isForeground(activity, clsName)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
    /**
     * @param str 要转换的字符串
     * @return 两位小数点的string
     */
    fun formatTwoDecimals(str: String): String {
        // #0.00 always gives two decimals and at least one integer digit: "0.5" gives "0.50",
        // "3.14159" gives "3.14", and "2.345" gives "2.34" because DecimalFormat rounds half-even.
        val format = DecimalFormat("#0.00")
        // BigDecimal throws NumberFormatException for empty or non-numeric text, and the exception
        // reaches the caller.
        val f = BigDecimal(str)
        return format.format(f)
    }

    fun isForeground(context: Activity?, className: String): Boolean {
        // A null activity or empty name returns false without querying ActivityManager.
        if (context == null || TextUtils.isEmpty(className)) {
            return false
        }
        val am = context.getSystemService(AppCompatActivity.ACTIVITY_SERVICE) as ActivityManager
        // Only the top task is requested; the result is true only when its top activity has
        // exactly className.
        val list = am.getRunningTasks(1)
        if (list != null && list.isNotEmpty()) {
            val cpn = list[0].topActivity
            if (className == cpn!!.className)
                return true
        }
        return false
    }

    protected fun setStatusBar(color: Int) {
        // color is a color resource id. On M and above the bar gets it at alpha 0 with dark icons
        // from the light-status-bar flag; below M a black bar at alpha 68 is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StatusBarUtil.setColor(this, ContextCompat.getColor(this, color), 0)
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        } else {
            StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.black), 68)
        }
    }
    //调整透明度
    fun setAlpha(alpha: Float){
        // Sets the whole window's alpha, e.g. 0.5f for half; assigning attributes back is what
        // applies the change.
        val l = window.attributes
        l.alpha = alpha
        window.attributes = l
    }

    //状态栏设置跟随图片
    fun setStatusBarColorChild(view: View){
        // Lets view extend under the status bar; on M and above the flags add dark icons and
        // full-screen layout, while below M the view's parent gets a translucent background
        // instead.
        StatusBarUtil.setTranslucentForImageView(this, 0, view)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        } else {
            var viewBack = view.parent as View ?:return
            viewBack.setBackgroundColor(Color.parseColor("#33000000"))
        }
    }

    protected fun setTranslucentForImageView(isTranslucent: Boolean, view: View) {
        // true puts view under a transparent bar (alpha 0 with dark icons on M and above, alpha 84
        // below M); false gives a solid white bar with dark icons on M and above, or colorMain at
        // alpha 84 below M.
        if (isTranslucent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StatusBarUtil.setTranslucentForImageView(this, 0, view)
                val option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                window.decorView.systemUiVisibility = option
            } else {
                StatusBarUtil.setTranslucentForImageView(this, 84, view)
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.white), 0)
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            } else {
                StatusBarUtil.setColor(this, ContextCompat.getColor(this, R.color.colorMain), 84)
            }
        }
    }

    protected abstract fun initView()

    protected abstract fun initData()

    protected abstract fun initListener()

    /**
     * Receives every message ProHandler does not consume, including 404 and 405 after their toast;
     * implementations may throw IOException or JSONException.
     */
    @Throws(IOException::class, JSONException::class)
    abstract fun handler(msg: Message)

    /**
     * Returns the layout resource id given to the platform setContentView in onCreate.
     */
    protected abstract fun setContentView(): Int

    protected fun hideIMM() {
        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Uses the decor view's token, so it hides the keyboard whichever view has focus.
        inputMethodManager.hideSoftInputFromWindow(this.window.decorView.windowToken, 0)
    }


    override fun onLeftClick(v: View) {
        // The title bar's left button closes this screen by default.
        finish()
    }

    override fun onTitleClick(v: View) {}

    override fun onRightClick(v: View) {}

    override fun onClick(v: View) {}

    override fun onDestroy() {
        // Removal from AppManager comes before super.onDestroy and pairs with addActivity in
        // onCreate.
        AppManager.getInstance().finishActivity(this)
        super.onDestroy()
    }

    /**
     * 键盘相关事件处理
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // On ACTION_DOWN the keyboard check runs before normal dispatch; other actions go to the
        // window first and fall back to onTouchEvent when nothing consumed them.
        if (ev.action == MotionEvent.ACTION_DOWN) {
            hideSoftInput(currentFocus, ev)
            return super.dispatchTouchEvent(ev)
        } else {
            if (window.superDispatchTouchEvent(ev)) {
                return true
            }
        }
        return onTouchEvent(ev)
    }

    //点击其他位置键盘自动收起
    private fun hideSoftInput(view: View?, ev: MotionEvent) {
        // 获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
        val mInputMethodManager = getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        // Acts only while an input method is active and isShouldHideInput reports a touch outside
        // the focused EditText.
        if (mInputMethodManager != null && mInputMethodManager.isActive) {
            if (isShouldHideInput(view, ev)) {
                // Falls back to the decor view's token when nothing has focus.
                val token = view?.windowToken ?: window.decorView.windowToken
                mInputMethodManager.hideSoftInputFromWindow(token, 0)
            }
        }
    }

    fun isShouldHideInput(v: View?, event: MotionEvent): Boolean {
        // Returns false only when the focused view is an EditText and the touch lies inside it;
        // any other focus, or none, returns true.
        if (v != null && v is EditText) {
            if (isPointInView(v, event.x.toInt(), event.y.toInt())) {
                // 点击的是输入框区域，keep
                return false
            } else {
                return true
            }
        }
        // 焦点不在输入框上，同样收起键盘
        return true
    }

    /*
     * 判断是否拥有读取手机储存权限
     * @return （是否已授权）
     */
    fun checkPhotoPremission(): Boolean {
        // Only checks the current grant; it never requests the permission.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true
        } else {
            return false
        }
    }

    /*
     * 判断是否拥有拍照权限
     * @return （是否已授权）
     */
    fun checkCameraPremission(): Boolean {
        // Same check as checkPhotoPremission, for CAMERA.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            return true
        } else {
            return false
        }
    }

    /**
     * 判断点击的坐标是否在输入框内
     */
    fun isPointInView(view: View, x: Int, y: Int): Boolean {
        val location = IntArray(2)
        // Window coordinates line up with the event coordinates from dispatchTouchEvent. Bounds
        // are inclusive: a view at (100,200) sized 300x50 covers x 100..400 and y 200..250, so
        // (400,250) counts as inside.
        view.getLocationInWindow(location)
        val left = location[0]
        val top = location[1]
        val right = left + view.measuredWidth
        val bottom = top + view.measuredHeight
        return y >= top && y <= bottom && x >= left && x <= right
    }

    /**
     * 普通界面跳转方法
     */
    protected fun openActivity(cls: Class<*>) {
        val intent = Intent(this, cls)
        startActivity(intent)
    }

    protected fun openActivity(cls: Class<*>, intentName: String, intentValue: String) {
        // Adds one String extra under intentName before starting cls.
        val intent = Intent(this, cls).putExtra(intentName, intentValue)
        startActivity(intent)
    }

    companion object {
        /**
         * 统一处理接口回调：超时、未登录、被踢情况
         */
        class ProHandler(proActivity: ProActivity) : Handler(Looper.getMainLooper()) {
            val weak: WeakReference<ProActivity> = WeakReference<ProActivity>(proActivity)
            val activity: ProActivity? = weak.get()
            override fun handleMessage(msg: android.os.Message) {
                super.handleMessage(msg)
                when (msg.what) {
                    // 404 closes the loading dialog and shows the network-timeout toast, then
                    // still passes the message to the subclass; 405 does the same with its own
                    // toast.
                    activity!!.ERROR -> {
                        activity.loadingDialog!!.dismiss()
                        activity.showToastShort("网络连接超时，请检查网络!")
                        activity.handler(msg)
                    }
                    activity.ERROR_BUG -> {
                        //关闭加载等待弹窗
                        activity.loadingDialog!!.dismiss()
                        activity.showToastShort("加载超时")
                        activity.handler(msg)
                    }
                    else -> {
                        // Other what values must carry a String in obj. Text without the substring
                        // "code" is passed on unparsed; text containing it is parsed as a JSON
                        // object, and a JSONException there is thrown out of handleMessage.
                        var strBack = msg.obj as String
                        if (!strBack.contains("code")) {
                            activity.handler(msg)
                        } else {
                            val json = JSONObject(strBack)
                            val systemMsg = json.optString("system_msg")
                            // code "210" logs the user out unless system_msg equals the one value
                            // that is passed on to the subclass.
                            if (json.optString("code") == "210") {
                                if (systemMsg=="已全部解锁"){
                                    activity.handler(msg)
                                }else{
                                    activity.showToastShort("您的账号在其他地方登陆")
                                    // Clears stored credentials, restarts the app's launch
                                    // activity in a cleared task, then finishes this screen
                                    // through AppManager.
                                    Share.clearUidOrToken(activity)
                                    val intent = activity.baseContext.packageManager
                                            .getLaunchIntentForPackage(activity.baseContext.packageName)
                                    intent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                    activity.startActivity(intent)
                                    AppManager.getInstance().finishActivity(activity)
                                }
                            } else if (systemMsg == "用户被禁用或已删除" || systemMsg == "缺少参数token") {
                                activity.showToastShort(systemMsg)
                                Share.clearUidOrToken(activity)
                                val intent = activity.baseContext.packageManager
                                        .getLaunchIntentForPackage(activity.baseContext.packageName)
                                intent!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                                activity.startActivity(intent)
                                AppManager.getInstance().finishActivity(activity)
                            } else {
                                // All other JSON replies reach the subclass unchanged.
                                activity.handler(msg)
                            }
                        }
                    }
                }
            }
        }
    }

    //居中提示
    fun showToastShort(s: String) {
        // Shows s centered through CustomToast; every toast ProHandler shows goes through here.
        CustomToast.showToast(this, Gravity.CENTER, 0, s)
    }
}
