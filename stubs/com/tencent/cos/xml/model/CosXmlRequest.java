// Stand-in for Tencent COS's com.tencent.cos.xml.model.CosXmlRequest (COS Android SDK 5.9.x):
// base of the requests the stand-in client sends.
package com.tencent.cos.xml.model;

public abstract class CosXmlRequest {
}
