/*
 * Runs a withdrawal screen that offers four preset amounts (100, 200, 500, 800) in a horizontal
 * list and a text field for a custom amount, and sends the chosen amount to PhoneCashActivity as
 * the "money" extra. The selection is tracked in two places: the code field of each list item ("1"
 * for the chosen preset) and the money string. The click handler and the text watcher keep these
 * two in step with each other. initData uses Share.getWei to pick which section is visible: the
 * withdrawal section, or a WeChat login section that sends a SendAuth request. The text watcher
 * dereferences adapter, so initAdapter must run before the field's text changes.
 */
package com.valtavia.wxl.musicapp.ui.user.activity

import android.content.Intent
import android.os.Message
import android.text.Editable
import android.text.TextWatcher
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.evsaria.forum.ui.listener.ItemClickListener
import com.valtavia.wxl.musicapp.R
import com.valtavia.wxl.musicapp.base.ProActivity
import com.valtavia.wxl.musicapp.base.Share
import com.valtavia.wxl.musicapp.info.MessageInfo
import com.valtavia.wxl.musicapp.ui.user.adapter.CashAdapter
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import kotlinx.android.synthetic.main.ui_cash.*

class CashActivity : ProActivity() {
    // Preset entries shown by CashAdapter, where code "1" marks the selected preset and "0" marks
    // the rest.
    var collectList = ArrayList<MessageInfo>()
    // Starts at "100" to match preset 0, which initAdapter marks as selected at launch.
    var money:String = "100"
    var adapter: CashAdapter? = null
    // Created only in initData's else branch, where the login section is visible, and btn_login
    // dereferences it.
    private var api: IWXAPI? = null

    override fun handler(msg: Message) {


    }

    override fun setContentView(): Int {
        return R.layout.ui_cash
    }

    override fun initView() {
    }

    override fun initListener() {
        btn_login.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                Share.saveIsShareOrLogin(this@CashActivity,2)
                var req = SendAuth.Req();
                req.scope = "snsapi_userinfo";
                req.state = "wechat_sdk_demo_test";
                // The request goes through the API instance that was registered in initData.
                api!!.sendReq(req)


            }
        })

        text_cash.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {

                // An empty field leaves money at the last preset tapped. For example, tapping 200
                // and submitting with an empty field sends "200", while typing "350" sends "350".
                if (edit_cash_price.text.toString() !=""){
                    money = edit_cash_price.text.toString()
                }

                var intent = Intent(this@CashActivity,PhoneCashActivity::class.java)
                intent.putExtra("money",money)
                startActivity(intent)
            }
        })

        edit_cash_price.addTextChangedListener(object :TextWatcher{
            override fun afterTextChanged(editable: Editable) {

               // Clearing the field shows "0" as the price, but it does not change money.
               if (editable.toString() == ""){
                   text_cash_price.setText("0")
               }else{
                   text_cash_price.setText(editable.toString())
               }
                // a typed amount clears the preset selection
                for (i in 0..collectList.size-1){
                    collectList[i].code = "0"
                }

                // Requires initAdapter to have set adapter, or this line throws.
                adapter!!.notifyDataSetChanged()

            }

            override fun beforeTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {

            }

            override fun onTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {

            }

        })

    }

    override fun initData() {
        titleBar!!.setTitle("提现")
        setStatusBar(R.color.green)
        titleBar!!.setBackgroundColor(ContextCompat.getColor(this, R.color.green))
        initAdapter()

        // The withdrawal section shows only when the stored value is non-null and is neither ""
        // nor the literal text "null". In every other case the login section shows and the WeChat
        // API is created and registered.
        if(Share.getWei(this) != ""  && Share.getWei(this) != "null" && Share.getWei(this) != null){
            relative_tixian.visibility = View.VISIBLE
            linear_cash_no.visibility = View.GONE
        }else{
            relative_tixian.visibility = View.GONE
            linear_cash_no.visibility = View.VISIBLE
            api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
            api!!.registerApp("YOUR_WECHAT_APP_ID");
        }

    }
    private  fun initAdapter(){
        // If the view is null, setup is skipped and adapter stays null.
        if(recycler_message != null){
            collectList.clear()
            var info: MessageInfo
            // Builds four entries in which only index 0 starts selected.
            for (i in 0..3){
                info = MessageInfo()
                when(i){
                    0->{
                        info.price = "100"
                        info.code = "1"
                    }
                    1->{
                        info.price = "200"
                        info.code = "0"
                    }
                    2->{
                        info.price = "500"
                        info.code = "0"
                    }
                    3->{
                        info.price = "800"
                        info.code = "0"
                    }

                }

                collectList.add(info)
            }

            var manager = LinearLayoutManager(this)
            manager.orientation = LinearLayoutManager.HORIZONTAL
            recycler_message.layoutManager = manager
            adapter = CashAdapter(this, collectList)
            recycler_message.adapter = adapter
            adapter!!.getListener(object : ItemClickListener {
                override fun onItemClick(position: Int) {

                    // Single-select: the tapped item gets "1" and every other gets "0". Tapping
                    // 500 sets money to "500" and shows 500 as the price; a typed amount is
                    // cleared first, so it no longer overrides the preset at submit time.
                    edit_cash_price.setText("")
                    // This loop has to come after the setText("") above. Clearing the field runs
                    // afterTextChanged, which sets the price to "0" and every code to "0". The
                    // loop then marks the tapped item and its price again.
                    for (i in 0..collectList.size-1){

                        if (i == position){
                            collectList[i].code = "1"
                            text_cash_price.setText(collectList[i].price)
                            money = collectList[i].price!!
                        }else{
                            collectList[i].code = "0"
                        }
                    }
                    adapter!!.notifyDataSetChanged()

                }

                override fun onLongClick(position: Int) {
                }

            })
        }
    }

}
