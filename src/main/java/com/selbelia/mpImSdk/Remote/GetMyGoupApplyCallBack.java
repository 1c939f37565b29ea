/*
 * Callback delivering one ApplyGroupBean on success, or an error code and message.
 */
package com.selbelia.mpImSdk.Remote;

import com.selbelia.mpImSdk.Bean.ApplyGroupBean;

public interface GetMyGoupApplyCallBack {
    void onSuccess(ApplyGroupBean applyGroupBean);

    void onFail(int errCode, String errMsg);
}
