/*
 * Callback delivering a list of the ImNet GroupInfo entity, or an error code and message.
 */
package com.selbelia.mpImSdk.Remote;

import com.selbelia.mpImSdk.ImNet.entity.GroupInfo;

import java.util.List;

public interface GroupListCallback {
    void onSuccess(List<GroupInfo> list);

    void onFail(int code, String errorMessage);
}
