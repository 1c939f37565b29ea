package com.jalrino.talk.ui.account;

/**
 * Holds the result callback that group, highlight, upload and moments code passes to the HTTP
 * clients. It is the ApiUtils callback under this name (as MinaApi's is), so it goes to every
 * client that takes an ApiUtils callback.
 */
public class ApiClient {

    public interface ResultCallback<T> extends ApiUtils.ResultCallback<T> {
    }
}
