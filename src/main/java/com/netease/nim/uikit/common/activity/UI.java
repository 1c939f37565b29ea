/*
 * Sets up a layout's Toolbar from ToolBarOptions and makes it the support action bar, routing its
 * navigation click through the overridable onNavigateUpClicked.
 */
package com.netease.nim.uikit.common.activity;

import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.netease.nim.uikit.model.ToolBarOptions;

/**
 * Base activity of the UI kit's screens: sets up the layout's Toolbar as the action bar from
 * ToolBarOptions, with the navigation icon going back.
 */
public abstract class UI extends AppCompatActivity {

    public void setToolBar(int toolBarId, ToolBarOptions options) {
        View view = findViewById(toolBarId);
        // A missing id or a view of another type leaves the screen unchanged.
        if (!(view instanceof Toolbar)) {
            return;
        }
        Toolbar toolbar = (Toolbar) view;
        if (options.titleId != 0) {
            toolbar.setTitle(options.titleId);
        }
        // Applied after titleId, so a non-empty titleString wins when both are set.
        if (!TextUtils.isEmpty(options.titleString)) {
            toolbar.setTitle(options.titleString);
        }
        if (options.logoId != 0) {
            toolbar.setLogo(options.logoId);
        }
        // Only the first Toolbar becomes the action bar; later calls still style theirs without
        // replacing it.
        if (getSupportActionBar() == null) {
            setSupportActionBar(toolbar);
        }
        if (options.isNeedNavigate) {
            toolbar.setNavigationIcon(options.navigateId);
            toolbar.setNavigationOnClickListener(v -> onNavigateUpClicked());
        }
    }

    /**
     * Subclasses override this to intercept the navigation icon; by default it acts as the back
     * key.
     */
    protected void onNavigateUpClicked() {
        onBackPressed();
    }
}
