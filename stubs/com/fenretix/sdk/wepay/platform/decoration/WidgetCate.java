// Stand-in for the 5upay wallet SDK's com.fenretix.sdk.wepay.platform.decoration.WidgetCate: which
// cashier widget a WidgetDecorationImpl colours.
package com.fenretix.sdk.wepay.platform.decoration;

public enum WidgetCate {
    BUTTON,
    TITLE_BAR
}
