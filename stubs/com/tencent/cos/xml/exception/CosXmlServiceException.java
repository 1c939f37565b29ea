// Stand-in for Tencent COS's com.tencent.cos.xml.exception.CosXmlServiceException (COS Android
// SDK 5.9.x): the store answered with a non-2xx HTTP status. The error code is that status as
// text, the request id the x-cos-request-id response header (null when absent).
package com.tencent.cos.xml.exception;

public class CosXmlServiceException extends Exception {

    private final String errorCode;
    private final String errorMessage;
    private final String requestId;

    public CosXmlServiceException(String errorCode, String errorMessage, String requestId) {
        super(errorCode + " " + errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.requestId = requestId;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getRequestId() {
        return requestId;
    }
}
