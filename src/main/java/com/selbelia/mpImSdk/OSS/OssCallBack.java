package com.selbelia.mpImSdk.OSS;

/**
 * Result of an OSS step: the upload's remote URL or the upload token on success, an error code
 * and text otherwise.
 */
public interface OssCallBack<T> {
    void onSuccess(T result);

    void onFailed(String errorCode, String error);
}
