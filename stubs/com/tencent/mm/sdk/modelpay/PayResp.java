// Stand-in for the legacy WeChat SDK's com.tencent.mm.sdk.modelpay.PayResp (libammsdk): the pay
// response type (type 5) and the app's extData.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {
    public String extData;

    @Override
    public int getType() {
        return 5;
    }
}
