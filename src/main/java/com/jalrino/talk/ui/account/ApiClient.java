package com.jalrino.talk.ui.account;

import com.jalrino.talk.ui.api.ServerApi;

/**
 * Holds the result callback that group, highlight, upload and moments code passes to the HTTP
 * clients (TribeApi and ServerApi take ServerApi.ResultCallback, FriendsCircleApi takes
 * ApiUtils.ResultCallback). Both have the same two methods, so one callback serves either client.
 */
public class ApiClient {

    public interface ResultCallback<T> extends ServerApi.ResultCallback<T>, ApiUtils.ResultCallback<T> {
    }
}
