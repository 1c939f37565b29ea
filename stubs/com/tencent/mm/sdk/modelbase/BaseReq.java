// Stand-in for the legacy WeChat SDK's com.tencent.mm.sdk.modelbase.BaseReq (libammsdk, before
// the com.tencent.mm.opensdk rename): a request WeChat sends to the app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public abstract int getType();
}
