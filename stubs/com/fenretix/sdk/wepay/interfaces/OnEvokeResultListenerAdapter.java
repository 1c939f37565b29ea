// Stand-in for the 5upay wallet SDK's com.fenretix.sdk.wepay.interfaces.OnEvokeResultListenerAdapter:
// an OnEvokeResultListener whose callbacks do nothing, to override the ones needed.
package com.fenretix.sdk.wepay.interfaces;

public class OnEvokeResultListenerAdapter implements OnEvokeResultListener {
    @Override
    public void onRechargeResult(Status status, String msg) {
    }

    @Override
    public void onWithdrawResult(Status status, String msg) {
    }

    @Override
    public void onRedPacketResult(Status status, String msg) {
    }

    @Override
    public void onWithholdingResult(Status status, String msg) {
    }
}
