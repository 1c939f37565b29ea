// Stand-in for Tencent Cloud's com.tencent.qcloud.core.auth.QCloudCredentialProvider
// (qcloud-foundation, used by the COS Android SDK).
package com.tencent.qcloud.core.auth;

public interface QCloudCredentialProvider {
    QCloudCredentials getCredentials();

    void refresh();
}
