/*
 * ButterKnife view binding for the verify activity: it assigns the toolbar, note field and counter
 * fields, and routes apply-button clicks to onClick. unbind undoes this and may run only once.
 */
package com.netease.nim.uikit.session.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.jalrino.talk.widget.MyToolbar;
import com.netease.nim.uikit.R;

public class TribeVerifyActivity_ViewBinding implements Unbinder {
    private TribeVerifyActivity target;

    /**
     * Keeps the apply button so unbind can detach its listener.
     */
    private View view7f090abd;

    @UiThread
    public TribeVerifyActivity_ViewBinding(TribeVerifyActivity target) {
        // The window's decor view is the root that all bound views are looked up under.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public TribeVerifyActivity_ViewBinding(final TribeVerifyActivity target, View source) {
        this.target = target;

        View view;
        target.myToolbar = Utils.findRequiredViewAsType(source, R.id.myToolbar, "field 'myToolbar'", MyToolbar.class);
        target.et_verify =  Utils.findRequiredViewAsType(source, im.mina.chat.R.id.et_verify, "field 'et_verify'", EditText.class);
        target.tv_verify_num =  Utils.findRequiredViewAsType(source, im.mina.chat.R.id.tv_verify_num, "field 'tv_verify_num'", TextView.class);
        view = Utils.findRequiredView(source, im.mina.chat.R.id.tv_apply, "method 'onClick'");
        view7f090abd = view;
        // The debouncing listener ignores rapid repeat taps, which adds to the activity's own
        // RequestGate.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        TribeVerifyActivity target = this.target;
        // A second unbind throws, because target was cleared by the first.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.myToolbar = null;
        target.et_verify = null;
        target.tv_verify_num = null;

        // Removes the click listener so the view no longer holds a reference to the activity.
        view7f090abd.setOnClickListener(null);
        view7f090abd = null;
    }
}
