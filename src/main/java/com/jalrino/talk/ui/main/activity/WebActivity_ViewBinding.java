/*
 * Looks up WebActivity's web view, toolbar and title by id and assigns them to its fields; unbind
 * sets those fields to null again. Each lookup is required, so a layout missing any of these ids
 * fails at bind time. A second unbind throws IllegalStateException, because the first call clears
 * target.
 */
package com.jalrino.talk.ui.main.activity;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrino.talk.R;
import com.jalrino.talk.widget.MyToolbar;
import com.jalrino.talk.x5.X5WebView;

public class WebActivity_ViewBinding implements Unbinder {
    private WebActivity target;

    @UiThread
    public WebActivity_ViewBinding(WebActivity target) {
        // Searches from the window's decor view, so the activity's layout must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public WebActivity_ViewBinding(WebActivity target, View source) {
        this.target = target;

        target.wbvX5 = Utils.findRequiredViewAsType(source, R.id.wbv_x5, "field 'wbvX5'", X5WebView.class);
        target.myToolbar = Utils.findRequiredViewAsType(source, R.id.myToolbar, "field 'myToolbar'", MyToolbar.class);
        target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        WebActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.wbvX5 = null;
        target.myToolbar = null;
        target.title = null;
    }
}
