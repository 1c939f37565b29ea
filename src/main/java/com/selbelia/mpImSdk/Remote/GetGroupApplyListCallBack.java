/*
 * Callback delivering a list of ApplyGroupBean on success, or an integer error code and message.
 */
package com.selbelia.mpImSdk.Remote;

import com.selbelia.mpImSdk.Bean.ApplyGroupBean;

import java.util.List;

public interface GetGroupApplyListCallBack {
    void onSuccess(List<ApplyGroupBean> applyGroupBeans);

    void onFail(int errCode, String errMsg);
}
