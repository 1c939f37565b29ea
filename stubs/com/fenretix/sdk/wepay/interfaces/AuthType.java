// Stand-in for the 5upay ("首信易") wallet SDK's com.fenretix.sdk.wepay.interfaces.AuthType: the
// kind of cashier a WalletPay.evoke opens.
package com.fenretix.sdk.wepay.interfaces;

public enum AuthType {
    RECHARGE,
    WITHDRAW,
    REDPACKET,
    WITHHOLDING
}
