package com.netease.nim.uikit.model;

import com.netease.nim.uikit.R;

/**
 * Options for BaseActivity.setToolBar: the title (titleString wins over titleId), an optional
 * logo and which navigation icon to show. By default the navigate (back arrow) icon is shown.
 */
public class ToolBarOptions {
    /** Title resource; 0 means none. */
    public int titleId = 0;
    /** Title text; when not empty it replaces titleId. */
    public String titleString;
    /** Logo resource; 0 means no logo. */
    public int logoId = 0;
    /** Navigation icon used when isNeedNavigate is set. */
    public int navigateId = R.drawable.ic_im_back;
    /** Navigation icon used when isNeedClose is set. */
    public int closeId = R.drawable.ic_im_close;
    /** Navigation icon used when isNeedBack is set. */
    public int backId = R.drawable.ic_im_back;
    public boolean isNeedNavigate = true;
    public boolean isNeedClose = false;
    public boolean isNeedBack = false;
}
