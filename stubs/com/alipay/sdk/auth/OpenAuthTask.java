// Stand-in for Alipay's OpenAuthTask (Alipay SDK; the code imports it as
// com.alipay.sdk.auth.OpenAuthTask). Plain stand-in: there is no Alipay app or service here, so
// execute never signs in. It answers NOT_INSTALLED with an empty bundle (no auth_code) on the main
// thread.
package com.alipay.sdk.auth;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class OpenAuthTask {

    public static final int NOT_INSTALLED = 4001;

    public enum BizType {
        AccountAuth
    }

    public interface Callback {
        void onResult(int resultCode, String memo, Bundle bundle);
    }

    private final Activity activity;

    public OpenAuthTask(Activity activity) {
        this.activity = activity;
    }

    public void execute(String scheme, BizType bizType, Map<String, String> params,
                        Callback callback, boolean isShowLoading) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(
                () -> callback.onResult(NOT_INSTALLED, "Alipay is not available", new Bundle()));
    }
}
