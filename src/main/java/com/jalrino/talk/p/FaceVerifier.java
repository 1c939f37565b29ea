/*
 * Runs a face verification through WbCloudFaceVerifySdk behind a shared singleton. startVerify
 * shows a progress dialog, packs the caller's InputData and fixed options into a Bundle, and hands
 * them to the SDK with a two-method listener. The no-argument callback moves on to warmUp, and the
 * error callback reports through VerifyCallback.onFail. Both the error branch and the end of
 * warmUp call release, so every finished run releases the SDK once.
 */
package com.jalrino.talk.p;

import android.content.Context;
import android.os.Bundle;

import com.netease.nim.uikit.common.ui.dialog.DialogMaker;
import com.tencent.cloud.huiyansdkface.facelight.api.WbCloudFaceVerifySdk;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyLoginListener;
import com.tencent.cloud.huiyansdkface.facelight.api.listeners.WbCloudFaceVerifyResultListener;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceError;
import com.tencent.cloud.huiyansdkface.facelight.api.result.WbFaceVerifyResult;

public class FaceVerifier {

    /**
     * onFail receives a Chinese message built from the SDK error. onFinish follows any warmUp
     * result.
     */
    public interface VerifyCallback {
        void onFinish();

        void onFail(String error);
    }

    /**
     * volatile lets the unlocked null check in getInstance see a fully built instance.
     */
    private static volatile FaceVerifier instance;
    private FaceVerifier() {
    }

    /**
     * Double-checked locking: the synchronized block is entered only while instance is still null,
     * and the second check stops two racing threads from each creating one.
     */
    public static FaceVerifier getInstance() {
        if (instance == null) {
            synchronized (FaceVerifier.class) {
                if (instance == null) {
                    instance = new FaceVerifier();
                }
            }
        }
        return instance;
    }

    public void startVerify(final Context context, WbCloudFaceVerifySdk.InputData inputData, final VerifyCallback callback) {
        // Both listener callbacks dismiss this dialog before doing anything else.
        DialogMaker.showProgressDialog(context, "加载中...", false);

        Bundle bundle = new Bundle();
        bundle.putSerializable("inputData", inputData);
        bundle.putString("WBFaceVerifyLanguage", "WBFaceVerifyLanguage_zh_cn");
        //业务传入是否显示成功页面
        bundle.putBoolean("showSuccessPage", false);
        //业务传入是否显示失败页面
        bundle.putBoolean("showFailPage", false);
        //自定义页面主题色
        bundle.putString("colorMode", "white");
        //自定义提示文案
        bundle.putString("customerTipsInUpload", "已提交审核，请等待结果");
        bundle.putInt("uiType", 1);
        //设置比对类型为idCard
        bundle.putString("compareType", "idCard");
        //关闭刷脸过程录制上传视频
        bundle.putBoolean("videoUpload", false);
        //关闭视频检测
        bundle.putBoolean("videoCheck", false);
        bundle.putBoolean("playVoice", false);
        // The listener method with no arguments continues to warmUp and does not release. The
        // method taking WbFaceError reports the error and releases.
        WbCloudFaceVerifySdk.getInstance().initSdk(context, bundle, new WbCloudFaceVerifyLoginListener() {

            //登录成功后发起刷脸
            @Override
            public void onLoginSuccess() {
                DialogMaker.dismissProgressDialog();
                warmUp(context, callback);
            }

            //登录失败，回调错误信息并释放资源
            @Override
            public void onLoginFailed(WbFaceError error) {
                DialogMaker.dismissProgressDialog();
                if (error != null) {
                    // Chooses the message prefix by the string returned from error.getDomain(). The
                    // params-domain value gets one prefix and every other value gets the other,
                    // each followed by error.getDesc().
                    if (error.getDomain().equals("WBFaceErrorDomainParams")) {
                        callback.onFail("传入参数有误！" + error.getDesc());
                    } else {
                        callback.onFail("登录刷脸sdk失败！" + error.getDesc());
                    }
                } else {
                    callback.onFail("sdk返回error为空！");
                }
                release();
            }
        });
    }

    public void warmUp(final Context context, final VerifyCallback callback) {
        WbCloudFaceVerifySdk.getInstance().startWbFaceVerifySdk(context, new WbCloudFaceVerifyResultListener() {
            @Override
            public void onFinish(WbFaceVerifyResult result) {
                // The result object is never inspected, so every result ends in onFinish and then
                // release.
                callback.onFinish();
                release();
            }
        });
    }

    /**
     * 释放资源
     */
    public void release() {
        WbCloudFaceVerifySdk.getInstance().release();
    }
}
