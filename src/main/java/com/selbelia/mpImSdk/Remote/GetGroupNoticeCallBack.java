/*
 * Callback delivering one GroupNoticeBean on success, or an error code and message.
 */
package com.selbelia.mpImSdk.Remote;

import com.selbelia.mpImSdk.Bean.GroupNoticeBean;

public interface GetGroupNoticeCallBack {
    void onSuccess(GroupNoticeBean groupNoticeBean);

    void onFail(int errCode, String errMsg);
}
