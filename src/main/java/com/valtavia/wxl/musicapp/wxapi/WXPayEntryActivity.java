/*
 * Receives WeChat Pay results and moves the user to a follow-up screen, taking price, type, course
 * and order details from static fields on Apps. A static OnPayBack listener, set through setBack,
 * is told about error (-1) and cancel (-2) results. onResp closes the activity after every result
 * without an exit animation.
 */
package com.valtavia.wxl.musicapp.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.valtavia.wxl.musicapp.Apps;
import com.valtavia.wxl.musicapp.ui.main.activity.BuyActivity;
import com.valtavia.wxl.musicapp.ui.main.activity.PayCancelActivity;
import com.valtavia.wxl.musicapp.ui.main.activity.PaySuccessActivity;
import com.valtavia.wxl.musicapp.ui.main.activity.PayVipSuccessActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wt.weiutils.utils.AppManager;
import com.wt.weiutils.utils.CustomToast;

public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

	IWXAPI api;

	/**
	 * 注册成功的APP_ID
	 */
	private static final String WEIXIN_ID = "YOUR_WECHAT_APP_ID";

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		api = WXAPIFactory.createWXAPI(this,WEIXIN_ID);
        api.handleIntent(getIntent(), this);
	}

	@Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq baseReq) {
	}

	@Override
	public void onResp(BaseResp baseResp) {
		int code = baseResp.errCode;
		String errorMsg = baseResp.errStr;//错误信息
		String transaction = baseResp.transaction;

		String id=baseResp.openId;
		Log.i("result", "==code===" + code);
		Log.i("result", "==errStr===" + errorMsg);
		Log.i("result", "==transaction===" + transaction);
		Log.i("result", "==openId===" + id);
		// These are the SDK's BaseResp codes: 0 success, -1 general error, -2 user cancel.
		switch (code) {
			case 0:
				// When the stored order id equals "-23", the VIP success screen opens with the
				// order number and id. Any other id opens PaySuccessActivity and closes
				// BuyActivity.
				if (Apps.urder_id.equals("-23")){
					Intent intent=new Intent(this, PayVipSuccessActivity.class);
					intent.putExtra("pay_price",Apps.pay_price);
					intent.putExtra("pay_type",Apps.pay_type);
					intent.putExtra("course_id",Apps.course_id);
					intent.putExtra("order_number",Apps.order_number);
					intent.putExtra("order_id",Apps.urder_id);
					startActivity(intent);
					finish();
				}else {
					Intent intent=new Intent(this, PaySuccessActivity.class);
					intent.putExtra("pay_price",Apps.pay_price);
					intent.putExtra("pay_type",Apps.pay_type);
					intent.putExtra("course_id",Apps.course_id);
					startActivity(intent);
					AppManager.getInstance().finishActivity(BuyActivity.class);
					finish();
				}
				// finish() only schedules destruction, so the toast still shows with this activity
				// as context.
				CustomToast.showToast(this, Gravity.CENTER, 0, "支付成功");

				break;
			// On cancel the listener gets -2, the cancel screen opens with the full order details,
			// and BuyActivity is closed.
			case -2:
				CustomToast.showToast(this, Gravity.CENTER, 0, "支付失败");
				if (back!=null){
					back.onPayBack(-2);
				}
				Intent intent=new Intent(this, PayCancelActivity.class);
				intent.putExtra("pay_price",Apps.pay_price);
				intent.putExtra("pay_type",Apps.pay_type);
				intent.putExtra("course_id",Apps.course_id);
				intent.putExtra("order_number",Apps.order_number);
				intent.putExtra("order_id",Apps.urder_id);
				startActivity(intent);

				finish();
				AppManager.getInstance().finishActivity(BuyActivity.class);
				break;
			// On error only the toast and the listener run; no screen is opened.
			case -1:
				CustomToast.showToast(this, Gravity.CENTER, 0, "支付失败");
				if (back!=null){
					back.onPayBack(-1);
				}
				break;
		}
		// This runs for every code, including ones with no case. overridePendingTransition(0,0)
		// removes the closing animation.
		finish();
		overridePendingTransition(0,0);
	}

	public interface OnPayBack {
		void onPayBack(int code);
	}
	/**
	 * The listener is static, so it stays set across activity instances until setBack replaces it.
	 */
	private static OnPayBack back;
	public OnPayBack getBack(){
		return  back;
	}

	public static void setBack(OnPayBack back) {
		WXPayEntryActivity.back = back;
	}

}
