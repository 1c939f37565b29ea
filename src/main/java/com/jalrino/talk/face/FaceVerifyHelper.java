/*
 * Runs one face-verification pass through a face SDK and reports to a FaceVerifyListener.
 * startVerify shows a progress dialog, puts the input data and fixed options in a Bundle and logs
 * in. On success, prepareSdk starts the face check, whose finish callback notifies the listener;
 * on failure, the listener gets a message instead. Both end paths release the SDK singleton, the
 * only shared state, since the helper itself holds no fields.
 */
package com.jalrino.talk.face;

import android.content.Context;
import android.os.Bundle;

import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;

/**
 * 人脸识别
 */
public class FaceVerifyHelper {
    private static volatile FaceVerifyHelper instance;

    private FaceVerifyHelper() {
    }

    /**
     * Double-checked locking: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads from each creating one.
     */
    public static FaceVerifyHelper getInstance() {
        if (instance == null) {
            synchronized (FaceVerifyHelper.class) {
                if (instance == null) {
                    instance = new FaceVerifyHelper();
                }
            }
        }
        return instance;
    }

    /**
     * listener must be non-null, as both callbacks use it without a check; each login callback
     * dismisses the dialog shown here, so it never outlives the login step.
     */
    public void startVerify(final Context context, WbCloudFaceVerifySdk.InputData inputData, final FaceVerifyListener listener) {
        DialogMaker.showProgressDialog(context, "加载中...", false);
        Bundle bundle = new Bundle();
        bundle.putSerializable("inputData", inputData);
        bundle.putString("WBFaceVerifyLanguage", "WBFaceVerifyLanguage_zh_cn");
        bundle.putBoolean("showSuccessPage", false);
        bundle.putBoolean("showFailPage", false);
        bundle.putString("colorMode", "white");
        bundle.putString("customerTipsInUpload", "已提交审核，请等待结果");
        bundle.putInt("uiType", 1);
        bundle.putString("compareType", "idCard");
        bundle.putBoolean("videoUpload", false);
        bundle.putBoolean("videoCheck", false);
        bundle.putBoolean("playVoice", false);

        WbCloudFaceVerifySdk.getInstance().initSdk(context, bundle, new WbCloudFaceVerifyLoginListener() {
            @Override
            public void onLoginSuccess() {
                DialogMaker.dismissProgressDialog();
                // 登录成功，启动刷脸
                prepareSdk(context, listener);
            }

            @Override
            public void onLoginFailed(WbFaceError error) {
                DialogMaker.dismissProgressDialog();
                // Three outcomes: a parameter-domain error, any other error domain, or a null
                // error each give the listener a different message, and release follows in every
                // case.
                if (error != null) {
                    if (error.getDomain().equals("WBFaceErrorDomainParams")) {
                        listener.onFail("传入参数有误！" + error.getDesc());
                    } else {
                        listener.onFail("登录刷脸sdk失败！" + error.getDesc());
                    }
                } else {
                    listener.onFail("sdk返回error为空！");
                }
                release();
            }
        });
    }

    /**
     * Called here only after a successful login; the result object is not read, and the listener
     * just hears that the flow ended.
     */
    public void prepareSdk(Context context, FaceVerifyListener listener) {
        WbCloudFaceVerifySdk.getInstance().startWbFaceVerifySdk(context, new WbCloudFaceVerifyResultListener() {
            @Override
            public void onFinish(WbFaceVerifyResult result) {
                listener.onFinish();
                release();
            }
        });
    }

    public void release() {
        WbCloudFaceVerifySdk.getInstance().release();
    }

    public interface FaceVerifyListener {
        void onFinish();

        void onFail(String string);
    }
}
