// Stand-in for the 5upay wallet SDK's com.fenretix.sdk.wepay.platform.decoration.impl.WidgetDecorationImpl:
// background and text colours ("#RRGGBB") of one cashier widget.
package com.fenretix.sdk.wepay.platform.decoration.impl;

import com.fenretix.sdk.wepay.platform.decoration.WidgetCate;

public class WidgetDecorationImpl {
    private final WidgetCate cate;
    private final String backgroundColor;
    private final String textColor;

    public WidgetDecorationImpl(WidgetCate cate, String backgroundColor, String textColor) {
        this.cate = cate;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
    }

    public WidgetCate getCate() {
        return cate;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getTextColor() {
        return textColor;
    }
}
