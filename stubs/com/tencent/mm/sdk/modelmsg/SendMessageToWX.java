// Stand-in for the legacy WeChat SDK's com.tencent.mm.sdk.modelmsg.SendMessageToWX (libammsdk):
// the share response type (type 2).
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Resp extends BaseResp {
        @Override
        public int getType() {
            return 2;
        }
    }
}
