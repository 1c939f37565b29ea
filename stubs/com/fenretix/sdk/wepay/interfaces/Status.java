// Stand-in for the 5upay wallet SDK's com.fenretix.sdk.wepay.interfaces.Status: the outcome a
// cashier reports to its OnEvokeResultListener.
package com.fenretix.sdk.wepay.interfaces;

public enum Status {
    SUCCESS,
    PROCESS,
    SEND,
    FAIL,
    CANCEL
}
