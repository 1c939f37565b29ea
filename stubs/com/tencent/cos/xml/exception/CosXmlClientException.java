// Stand-in for Tencent COS's com.tencent.cos.xml.exception.CosXmlClientException (COS Android SDK
// 5.9.x): a failure on the client side (no store configured, unreadable file, network error).
package com.tencent.cos.xml.exception;

public class CosXmlClientException extends Exception {
    public CosXmlClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
