// Stand-in for Huawei HMS's com.huawei.hms.common.ApiException: an HMS call failed.
package com.huawei.hms.common;

public class ApiException extends Exception {
    public ApiException(String message) {
        super(message);
    }
}
