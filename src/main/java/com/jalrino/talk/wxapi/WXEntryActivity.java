/*
 * Receives the result WeChat sends back after a login authorization or a share request, turns it
 * into a side effect plus a toast, and then closes. onCreate and onNewIntent both hand the current
 * intent to the WeChat API object, which calls back onReq or onResp on this activity. A successful
 * login hands the returned code to a new CodeStore under the key "CODE". A successful share posts
 * a ShareSuccessEvent on the default EventBus. Every response ends in finish(), so the activity
 * stays open for only one result.
 */
package com.jalrino.talk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jalrino.common.utils.ToastUtils;
import com.jalrino.common.baserx.CodeStore;
import com.jalrino.talk.config.ApiUrls;
import com.jalrino.talk.ui.square.event.ShareSuccessEvent;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信授权返回回调界面
 */


public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Compared with resp.getType() in onResp to pick the login or the share branch, and to choose
     * between login and share wording in the cancel and deny toasts.
     */
    private static final int RETURN_MSG_TYPE_LOGIN = 1;
    private static final int RETURN_MSG_TYPE_SHARE = 2;

    private CodeStore rxManager;
    private IWXAPI wxApi;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built from the app id in ApiUrls; onNewIntent reuses this object, so it has to be set
        // here first.
        wxApi= WXAPIFactory.createWXAPI(this, ApiUrls.wxAppId,false);
        // Any exception thrown while the SDK parses the launching intent is printed and dropped,
        // so it does not crash the activity.
        try{
            wxApi.handleIntent(getIntent(), this);
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the newest intent when the activity is reused;
        // handleIntent then sends it to the same callbacks.
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }


    // 微信发送请求到第三方应用时，会回调到该方法
    @Override
    public void onReq(BaseReq baseReq) {
        baseReq.getType();
    }

    // 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
    @Override
    public void onResp(BaseResp resp) {
        // The toast below is skipped when result is still empty. That happens on a successful
        // login, and on a success whose type is neither login nor share.
        String result = "";
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                switch (resp.getType()) {
                    case RETURN_MSG_TYPE_LOGIN:
                        // The instanceof check guards the cast, so a login-type response of
                        // another class is ignored.
                        if(resp instanceof SendAuth.Resp){
                            SendAuth.Resp result1 = (SendAuth.Resp) resp;
                            String code = result1.code;
                            // A null code is dropped, so only a real code reaches the store.
                            if(code!=null){
                                //登录授权返回的code不为null时，把code发出去
                                new CodeStore().put("CODE",code);
                            }
                        }

                        break;
                    case RETURN_MSG_TYPE_SHARE:
                        if(resp instanceof SendMessageToWX.Resp){
                            //分享成功
                            ShareSuccessEvent event =new ShareSuccessEvent();
                            event.setSuccess(true);
                            // The event carries success=true and reaches subscribers of
                            // ShareSuccessEvent on the default EventBus.
                            EventBus.getDefault().post(event);
                            result="分享成功";
                        }
                        break;
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                // Only type 1 gets the authorization wording; a share, or any other type, gets the
                // share wording.
                result = (resp.getType() == RETURN_MSG_TYPE_LOGIN) ? "授权取消" : "分享取消";
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = (resp.getType() == RETURN_MSG_TYPE_LOGIN) ? "授权拒绝" : "分享拒绝";
                break;
            case BaseResp.ErrCode.ERR_UNSUPPORT:
                result = "微信版本不支持";
                break;
            // Every error code not matched above shows the unknown-error text.
            default:
                result = "未知错误";
                break;
        }

        if(!TextUtils.isEmpty(result))
        ToastUtils.show(result);
        // Runs for every response, including those that show no toast.
        finish();
    }

}
