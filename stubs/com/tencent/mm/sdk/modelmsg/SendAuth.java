// Stand-in for the legacy WeChat SDK's com.tencent.mm.sdk.modelmsg.SendAuth (libammsdk): the
// sign-in response type (type 1) and its code.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Resp extends BaseResp {
        public String code;

        @Override
        public int getType() {
            return 1;
        }
    }
}
