/*
 * Receives the WeChat payment result, opens StateActivity with the outcome and then closes.
 * onCreate and onNewIntent pass the intent to the API object, which calls onResp. A user cancel
 * only finishes. A payment response with non-empty extData opens StateActivity. Every path ends in
 * finish().
 */
package com.jalrino.talk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalrino.talk.R;
import com.jalrino.talk.config.ApiUrls;
import com.jalrino.talk.ui.api.UserPrefs;
import com.jalrino.talk.ui.wallet.activity.StateActivity;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

//微信支付完成后跳转到支付结果界面
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	private IWXAPI api;
    private static final String TAG="WXPayEntryActivity";


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // This layout shows only until finish() runs in onResp.
        setContentView(R.layout.wxpay_result);
		api = WXAPIFactory.createWXAPI(this, ApiUrls.wxAppId);
        api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
        // Cancelling returns at once, without opening a result screen.
        if(resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL){
            finish();
            return;
        }
        // 5: 微信支付的响应类型
        if(resp.getType() == 5 && resp instanceof PayResp){
            PayResp response = (PayResp) resp;
            // Without extData no result screen opens. The success flag is errCode == 0, so any
            // other code passes false, along with the stored phone and the extData.
            if(!TextUtils.isEmpty(response.extData)){
                StateActivity.start(WXPayEntryActivity.this,1, (resp.errCode==0),"",UserPrefs.getPhone(),response.extData);
            }
        }
        finish();
	}
}
