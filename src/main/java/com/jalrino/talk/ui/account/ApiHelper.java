package com.jalrino.talk.ui.account;

/**
 * Holds the result callback the tribe editing screens pass to TribeApi and FileUploadHelper. It is
 * the ApiUtils callback under this name (as MinaApi's is): onSuccess with the parsed result, or
 * onFailed with the server code and message.
 */
public class ApiHelper {

    public interface ResultCallback<T> extends ApiUtils.ResultCallback<T> {
    }
}
