/*
 * Shows the score screen for one practice session. initData reads the practice id, elapsed time
 * and mode from the Intent, then postCreate posts them to the answer endpoint. handler gets the
 * reply back under GET_ANWER_CODE and fills in the pass or fail message, stars, time, counts and
 * accuracy bar. The button listeners then use the parsed AnswerInfo and its course and catalog ids
 * to retry, open the error list or close. In mode 1, leaving sets Apps.urder_id to show whether
 * the session passed.
 */
package com.valtavia.wxl.musicapp.ui.main.activity

import android.content.Intent
import android.os.Message
import android.view.View

import com.valtavia.wxl.musicapp.Apps
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.Config
import com.valtavia.wxl.musicapp.base.ProActivity
import com.valtavia.wxl.musicapp.base.Share
import com.valtavia.wxl.musicapp.info.AnswerInfo
import com.wt.weiutils.utils.HttpUtil

import kotlinx.android.synthetic.main.ui_question_answer.*

import org.json.JSONObject

class QuestionAnswerActivity : ProActivity() {
    /**
     * Stays null until a reply with code 200 is parsed, so every path that reads it checks for
     * null or runs only after a result.
     */
    var info: AnswerInfo? = null
    var practice_id: String = ""
    var order_id: String = ""
    /**
     * Left at 0 until a result arrives, so the retry and error-list buttons send "0" if tapped
     * before then.
     */
    var course_id: Int = 0
    var catalog_id: Int = 0
    private var time: Int = 0
    var type: Int = 0
    override fun initView() {

    }

    override fun handler(msg: Message) {
        // An empty reply string is treated as a network failure and brings up the no-internet
        // panel, which retries when tapped.
        var json1 = msg.obj as String
        if (msg.what == Config.GET_ANWER_CODE) {
            loadingDialog!!.dismiss()
            if (json1 != "") {
                score_tv.visibility = View.VISIBLE
                linear_no_internet.visibility = View.GONE
                val json = JSONObject(json1)
                if (json.optInt("code") == 200) {
                    val json = json.optString("data")
                    relative_all.visibility = View.VISIBLE
                    info = gson!!.fromJson(json, AnswerInfo::class.java)
                    // Passing needs an accuracy of at least 70 percent: a lu of 0.65 gives 65.0, a
                    // failure, and 0.7 gives 70.0, a pass. Because this runs after initData, the
                    // failure branch replaces the button label set there.
                    if (info!!.lu.toDouble() * 100 >= 70) {
                        image_icon.setImageResource(R.drawable.answer_success)
                        text_content.text = "恭喜您，完成练习"
                        text_brief.text = "感觉不够熟练时，可以加时练习哦！"
                    } else {
                        image_icon.setImageResource(R.drawable.answer_faild)
                        text_content.text = "未达到练习要求"
                        text_brief.text = "正确率低于70%，建议重新学习视频！"
                        text_add_time.text = "返回"
                    }
                    //count_star
                    if (info!!.star == 0) {
                        image_start1.setImageResource(R.drawable.answer_start_not)
                        image_start2.setImageResource(R.drawable.answer_start_not)
                        image_start3.setImageResource(R.drawable.answer_start_not)
                    } else if (info!!.star == 3) {
                        image_start1.setImageResource(R.drawable.answer_start)
                        image_start2.setImageResource(R.drawable.answer_start)
                        image_start3.setImageResource(R.drawable.answer_start)
                    } else if (info!!.star == 2) {
                        image_start1.setImageResource(R.drawable.answer_start)
                        image_start2.setImageResource(R.drawable.answer_start)
                        image_start3.setImageResource(R.drawable.answer_start_not)
                    } else if (info!!.star == 1) {
                        image_start1.setImageResource(R.drawable.answer_start)
                        image_start2.setImageResource(R.drawable.answer_start_not)
                        image_start3.setImageResource(R.drawable.answer_start_not)
                    }
                    course_id = info!!.course_id
                    catalog_id = info!!.catalog_id
                    text_time.text = cal(info!!.time.toLong())
                    //count_complete_number
                    text_success.text = info!!.complete_number.toString()
                    // Shows correct over attempted, so 8 correct and 2 errors reads "8/10".
                    text_answer.text = info!!.correct_number.toString() + "/" + (info!!.correct_number + info!!.error_number)
                    //count_lu
                    id_progress02.progress = (info!!.lu.toDouble() * 100).toInt()
                }
            } else {
                score_tv.visibility = View.GONE
                linear_no_internet.visibility = View.VISIBLE
            }

        }
    }

    fun getTime(): Int {
        return time
    }

    fun setTime(time: Int) {
        this.time = time
    }

    /**
     * Formats seconds as zero-padded mm:ss, so 125 gives "02:05" and 754 gives "12:34". Minutes
     * are not wrapped into hours, so 3600 gives "60:00".
     */
    fun cal(second: Long): String {
        val min = (second / 60).toInt()
        var sec = (second % 60).toInt()
        if (sec == 0) {
            sec = 0
        }
        return if (min < 10 && sec < 10) {
            "0$min:0$sec"
        } else if (min < 10 && sec >= 10) {
            "0$min:$sec"
        } else if (min >= 10 && sec < 10) {
            "$min:0$sec"
        } else {
            "$min:$sec"
        }
    }

    override fun initData() {
        setStatusBar(R.color.white)
        setTranslucentForImageView(true, relative_all)
        practice_id = intent.getStringExtra("practice_id").toString()
        // This value is sent as the time field of the request in postCreate.
        time = intent.getIntExtra("time", 0)
        type = intent.getIntExtra("type", 0)
        // Mode 1 turns the main button into an extra-time retry and shows the second exit button.
        if (type == 1) {
            text_add_time.text = "加时练习"

            text_answer_wabcgebg.visibility = View.VISIBLE
        } else {
            text_add_time.text = "完成"
        }
        postCreate()
        // The scroll is posted so that it runs after the current layout pass.
        handler!!.post {
            score_tv.fullScroll(View.FOCUS_DOWN)
        }

    }

    override fun setContentView(): Int {
        return R.layout.ui_question_answer
    }

    override fun onLeftClick(v: View) {
        super.onLeftClick(v)
        // Without a result (still loading, or the request failed) urder_id is left as it was.
        if (type == 1 && info != null) {
            // Records "2" for a pass and "1" for a fail in the shared Apps field, using the same
            // 70 percent threshold as handler.
            if (info!!.lu.toDouble() * 100 >= 70) {
                Apps.urder_id = "2"
            } else {
                Apps.urder_id = "1"
            }
        }
        finish()
    }

    override fun initListener() {
        // Acts the same as the back button: it records the result in mode 1, then closes.
        text_answer_wabcgebg.setOnClickListener {
            if (type == 1 && info != null) {
                if (info!!.lu.toDouble() * 100 >= 70) {
                    Apps.urder_id = "2"
                } else {
                    Apps.urder_id = "1"
                }
            }
            finish()

        }
        linear_no_internet.setOnClickListener {
            postCreate()
        }
        // In mode 1 this starts a new practice for the same course and catalog and closes this
        // screen. In any other mode it only closes.
        text_add_time.setOnClickListener {
            if (type == 1) {
                val intent = Intent(this, QuestionActivity::class.java)
                intent.putExtra("course_id", course_id.toString())
                intent.putExtra("catalog_id", catalog_id.toString())
                intent.putExtra("type", 1)
                startActivity(intent)
                finish()
            } else {
                if (type == 1) {
                    if (info!!.lu.toDouble() * 100 >= 70) {
                        Apps.urder_id = "2"
                    } else {
                        Apps.urder_id = "1"
                    }
                }
                finish()
            }
        }
        text_answer_error.setOnClickListener {
            val intent = Intent(this, ErrorListActivity::class.java)
            intent.putExtra("course_id", course_id.toString())
            intent.putExtra("catalog_id", catalog_id.toString())
            startActivity(intent)
            finish()
        }

    }


    /**
     * Each call, including each retry from the no-internet panel, sends a new request and shows
     * the loading dialog. handler dismisses the dialog when a reply arrives under GET_ANWER_CODE.
     */
    private fun postCreate() {
        val loginJson = JSONObject()
        loginJson.put("practice_id", practice_id)
        loginJson.put("time", time)
        loginJson.put("version", 2)
        loginJson.put("token", Share.getToken(this))
        // The request code is passed along so that the reply comes back to handler with that code
        // in msg.what.
        HttpUtil.getInstance().postJson(Config.GET_ANWER_URL, loginJson.toString() + "", Config.GET_ANWER_CODE, "", handler)
        loadingDialog!!.show()
    }
}
