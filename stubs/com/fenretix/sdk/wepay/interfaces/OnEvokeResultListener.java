// Stand-in for the 5upay wallet SDK's com.fenretix.sdk.wepay.interfaces.OnEvokeResultListener:
// one callback per cashier kind.
package com.fenretix.sdk.wepay.interfaces;

public interface OnEvokeResultListener {
    void onRechargeResult(Status status, String msg);

    void onWithdrawResult(Status status, String msg);

    void onRedPacketResult(Status status, String msg);

    void onWithholdingResult(Status status, String msg);
}
