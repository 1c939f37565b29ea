// Stand-in for Tencent Cloud's com.tencent.qcloud.core.auth.QCloudCredentials (qcloud-foundation,
// used by the COS Android SDK): a credential as a provider hands it out.
package com.tencent.qcloud.core.auth;

public interface QCloudCredentials {
}
