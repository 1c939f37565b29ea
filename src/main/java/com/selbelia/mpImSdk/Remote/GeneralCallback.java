/*
 * Callback for a call that returns no data: success, or an error code and message.
 */
package com.selbelia.mpImSdk.Remote;


public interface GeneralCallback {
    void onSuccess();

    void onFail(int errCode, String errMsg);
}
