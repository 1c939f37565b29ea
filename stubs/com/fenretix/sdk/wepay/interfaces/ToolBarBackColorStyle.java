// Stand-in for the 5upay wallet SDK's com.fenretix.sdk.wepay.interfaces.ToolBarBackColorStyle:
// the colour of the cashier pages' back arrow.
package com.fenretix.sdk.wepay.interfaces;

public enum ToolBarBackColorStyle {
    BLACK,
    WHITE
}
