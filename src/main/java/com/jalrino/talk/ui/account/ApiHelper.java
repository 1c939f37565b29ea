package com.jalrino.talk.ui.account;

import com.jalrino.talk.ui.api.ServerApi;

/**
 * Holds the result callback the tribe editing screens pass to TribeApi and FileUploadHelper. It is
 * the ServerApi callback under this name: onSuccess with the parsed result, or onFailed with the
 * server code and message.
 */
public class ApiHelper {

    public interface ResultCallback<T> extends ServerApi.ResultCallback<T> {
    }
}
