// Stand-in for Tencent SOTER's com.tencent.soter.wrapper.SoterWrapperApi (soter-wrapper). Plain
// stand-in: the support probe answers "not supported" (code 2) on the main thread without any
// network, and isSupportSoter is false.
package com.tencent.soter.wrapper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.soter.wrapper.wrap_callback.SoterProcessCallback;
import com.tencent.soter.wrapper.wrap_callback.SoterProcessNoExtResult;
import com.tencent.soter.wrapper.wrap_task.InitializeParam;

public class SoterWrapperApi {

    /** SOTER's "not supported" process code. */
    public static final int ERR_SOTER_NOT_SUPPORTED = 2;

    private SoterWrapperApi() {
    }

    public static void init(Context context, SoterProcessCallback<SoterProcessNoExtResult> callback,
                            InitializeParam params) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(() -> callback.onResult(
                new SoterProcessNoExtResult(ERR_SOTER_NOT_SUPPORTED, "soter is not supported")));
    }

    public static boolean isSupportSoter() {
        return false;
    }
}
