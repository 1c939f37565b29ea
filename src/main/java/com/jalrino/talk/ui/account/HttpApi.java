package com.jalrino.talk.ui.account;

/**
 * Callback holder of the wallet calls (WalletApi in ui/wallet/api2): its callback is an ApiUtils
 * callback, so it is passed on as it is.
 */
public final class HttpApi {

    private HttpApi() {
    }

    public interface ResultCallback<T> extends ApiUtils.ResultCallback<T> {
    }
}
