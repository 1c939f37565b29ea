/*
 * Adapts the IM SDK's group-list callback to KeyedCache.LoadCallback. A failure becomes a null
 * list plus a retry message that carries the numeric code. A success passes the list through
 * unchanged; if that list is null, the cache reports it as incomplete data. startTime is used to
 * measure how long the remote call took.
 */
package com.jalrino.talk.ui.cxim.h2.group;

import android.os.SystemClock;

import com.selbelia.mpImSdk.ImNet.entity.GroupInfo;
import com.selbelia.mpImSdk.Remote.GroupListCallback;

import java.util.List;

class RemoteListCallback implements GroupListCallback {
    final long startTime;

    final KeyedCache.LoadCallback<GroupInfo> callback;

    RemoteListCallback(long startTime, KeyedCache.LoadCallback<GroupInfo> callback) {
        this.startTime = startTime;
        this.callback = callback;
    }

    @Override
    public void onFail(int code, String errorMessage) {
        String summary = "directory.remote failed code=" + code
                + " ms=" + (SystemClock.elapsedRealtime() - startTime);
        // The code is embedded in the message; the raw SDK error text is not passed on.
        callback.onResult(null, "列表更新失败（" + code + "），点击重试");
    }

    @Override
    public void onSuccess(List<GroupInfo> list) {
        String summary = "directory.remote ms=" + (SystemClock.elapsedRealtime() - startTime)
                + " rows=" + (list == null ? -1 : list.size());
        callback.onResult(list, null);
    }
}
