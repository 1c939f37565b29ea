// Stand-in for Tencent COS's com.tencent.cos.xml.model.CosXmlResult (COS Android SDK 5.9.x): HTTP
// status and message of the answer, and accessUrl, the URL the object can be fetched from.
package com.tencent.cos.xml.model;

public class CosXmlResult {
    public int httpCode;
    public String httpMessage;
    public String accessUrl;
}
