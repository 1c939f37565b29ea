// Stand-in for Tencent COS's com.tencent.cos.xml.listener.CosXmlProgressListener (COS Android SDK
// 5.9.x): bytes sent so far and the total, reported on the upload thread.
package com.tencent.cos.xml.listener;

public interface CosXmlProgressListener {
    void onProgress(long progress, long max);
}
