package com.jalrino.talk.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.R;
import androidx.appcompat.widget.Toolbar;

/**
 * The app's title bar. Layouts declare it under the ids myToolbar / mToolbar and screens hand it
 * to BaseActivity.setToolBar or setSupportActionBar; it behaves as an AppCompat Toolbar.
 */
public class MyToolbar extends Toolbar {

    public MyToolbar(Context context) {
        this(context, null);
    }

    public MyToolbar(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.toolbarStyle);
    }

    public MyToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
