// Stand-in for Tencent COS's com.tencent.cos.xml.model.object.PutObjectResult (COS Android SDK
// 5.9.x): adds the ETag response header to the common result.
package com.tencent.cos.xml.model.object;

import com.tencent.cos.xml.model.CosXmlResult;

public class PutObjectResult extends CosXmlResult {
    public String eTag;
}
