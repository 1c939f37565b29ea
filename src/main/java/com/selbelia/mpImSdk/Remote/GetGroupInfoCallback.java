package com.selbelia.mpImSdk.Remote;

import android.os.Handler;
import android.os.Looper;

import com.selbelia.mpImSdk.DataBase.Entities.GroupDB;
import com.selbelia.mpImSdk.Model.GroupInfo;

/**
 * A GetGroupInfoWithMemberTotalCallBack whose results are delivered on the main thread, the group
 * wrapped in a GroupInfo.
 */
public interface GetGroupInfoCallback extends GetGroupInfoWithMemberTotalCallBack {

    void onUiSuccess(GroupInfo groupInfo);

    void onUiFailure(int code);

    @Override
    default void onSuccess(GroupDB groupDB, int memberTotal) {
        final GroupInfo info = new GroupInfo(groupDB, memberTotal);
        new Handler(Looper.getMainLooper()).post(() -> onUiSuccess(info));
    }

    @Override
    default void onFail(int errCode, String errMsg) {
        new Handler(Looper.getMainLooper()).post(() -> onUiFailure(errCode));
    }
}
