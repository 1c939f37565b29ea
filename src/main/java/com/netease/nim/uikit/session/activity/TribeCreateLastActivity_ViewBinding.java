/*
 * Connects the last creation screen's toolbar and Complete button fields to its layout and clears
 * them on unbind; the single-argument constructor uses the window's decor view.
 */
package com.netease.nim.uikit.session.activity;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.R;

public class TribeCreateLastActivity_ViewBinding implements Unbinder {
    private TribeCreateLastActivity target;

    @UiThread
    public TribeCreateLastActivity_ViewBinding(TribeCreateLastActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public TribeCreateLastActivity_ViewBinding(TribeCreateLastActivity target, View source) {
        this.target = target;

        // Each lookup throws if the view is missing or of another type, so a broken layout fails
        // as soon as binding runs.
        target.myToolbar = Utils.findRequiredViewAsType(source, R.id.myToolbar, "field 'myToolbar'", MyToolbar.class);
        target.btn_complete = Utils.findRequiredViewAsType(source, im.mina.chat.R.id.btn_complete, "field 'btn_complete'", Button.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TribeCreateLastActivity target = this.target;
        // A second unbind throws; after the first, the activity holds no references to these
        // views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.myToolbar = null;
        target.btn_complete = null;
    }
}
